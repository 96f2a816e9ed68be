/*
 * Builds a complaint from activity state plus the given text, posts it to /v1/complaints and
 * checks the answer. The category comes from feedbackCategory, the optional contact from the
 * contact field, and the optional video and session ids from complaintVideoId and
 * complaintSessionId. Input checks run before the post and response checks after it, and any
 * failure is rethrown unchanged.
 */
package app.purchase;

import android.text.Editable;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.SupportMessagePayload;
import app.bootstrap.ComplaintCreated;
import app.bootstrap2.RuntimeState;
import app.bootstrap.AppLogger;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutine.AbstractLambda;
import app.binding.MainBinding;
import kotlin.jvm.functions.Function2;
import okhttp3.MediaType;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import app.util.ComplaintContents;

/**
 * Coroutine body that posts a new complaint and returns a ComplaintCreated with its id, time and
 * status.
 */
public final class SubmitComplaintAction extends AbstractLambda implements Function2 {
    public final MainActivity activity;
    /**
     * Free text passed to buildComplaintContent; the body's "reason" field comes from
     * feedbackCategory instead.
     */
    public final String reason;

    public SubmitComplaintAction(MainActivity mainActivity, String reason, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.reason = reason;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((SubmitComplaintAction) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        MainActivity mainActivity = this.activity;
        return new SubmitComplaintAction(mainActivity, this.reason, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            MainActivity mainActivity = this.activity;
            RuntimeState runtimeState = mainActivity.userState;
            String contact = null;
            // userState is checked first, so a missing state fails before any field is read.
            if (runtimeState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            String issueLabel = mainActivity.feedbackCategory;
            MainBinding mainBinding = mainActivity.binding;
            if (mainBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The contact is read from the UI binding inside the body; a null, empty or
            // whitespace-only field leaves it out.
            Editable editable = mainBinding.contactField.getText();
            String rawContact;
            String trimmedContact;
            if (editable == null || (rawContact = editable.toString()) == null
                    || (trimmedContact = StringsKt.trim(rawContact).toString()) == null
                    || StringsKt.isBlank(trimmedContact)) {
                trimmedContact = null;
            }
            Number videoId = mainActivity.complaintVideoId;
            String sessionId = mainActivity.complaintSessionId;
            MediaType jsonMediaType = ApiClient.jsonMediaType;
            ApiClient api = runtimeState.api;
            // A null feedbackCategory fails this check, reported under the name reason.
            Intrinsics.checkNotNullParameter(issueLabel, "reason");
            SupportMessagePayload complaintContent = ComplaintContents.buildComplaintContent(this.reason, null);
            // The category passes through requireBoundedText with limit 64; the contact below uses
            // limit 200.
            JSONObject body = new JSONObject().put("reason", ApiClient.requireBoundedText(64, issueLabel, "投诉原因"))
                    .put("content", complaintContent.content);
            if (trimmedContact != null) {
                // Trimmed again, e.g. "  abc  " becomes "abc"; an empty result is dropped.
                String contactValue = StringsKt.trim(trimmedContact).toString();
                if (contactValue != null) {
                    if (contactValue.length() <= 0) {
                        contactValue = null;
                    }
                    if (contactValue != null) {
                        contact = ApiClient.requireBoundedText(200, contactValue, "联系方式");
                    }
                }
            }
            if (contact != null) {
                body.put("contact", contact);
            }
            // A set videoId must be positive: 5 is sent, while 0 or -1 throws before the post;
            // null leaves it out.
            if (videoId != null) {
                int intValue = videoId.intValue();
                if (intValue <= 0) {
                    throw new IllegalArgumentException("影片编号无效");
                }
                body.put("videoId", intValue);
            }
            if (sessionId != null) {
                // sessionId is sent only in the form validateSessionId returns.
                body.put("sessionId", ApiClient.validateSessionId(sessionId));
            }
            String screenshot = complaintContent.screenshot;
            if (screenshot != null) {
                body.put("screenshot", screenshot);
            }
            Intrinsics.checkNotNull(body);
            // Only status 201 is accepted.
            JSONObject response = api.postJson("/v1/complaints", body, SetsKt.setOf(201));
            // The response must carry ticketId and createdAt above zero and a status accepted by
            // validateTicketStatus; getInt and getLong throw a JSONException when a field is
            // missing.
            int ticketId = response.getInt("ticketId");
            if (ticketId <= 0) {
                throw new IllegalArgumentException("投诉编号无效");
            }
            String status = ApiClient.validateTicketStatus(AppLogger.requireString(response, "status"));
            long createdAt = response.getLong("createdAt");
            if (createdAt <= 0L) {
                throw new IllegalArgumentException("投诉时间无效");
            }
            return new ComplaintCreated(ticketId, createdAt, status);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
