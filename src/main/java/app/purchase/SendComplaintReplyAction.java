/*
 * Coroutine body that posts a reply to an existing complaint ticket and returns a ComplaintReply
 * pairing the created message with the ticket's new status. It checks the ticket id and builds the
 * body through ComplaintContents.buildComplaintContent. It then posts to the ticket's messages
 * path and validates the reply before returning. It never suspends, and any failure is rethrown
 * unchanged.
 */
package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.SupportMessagePayload;
import app.bootstrap.ComplaintReply;
import app.bootstrap.ComplaintTicket;
import app.bootstrap.FeedbackMessage;
import app.bootstrap2.RuntimeState;
import app.bootstrap.AppLogger;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutine.AbstractLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.MediaType;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import app.util.ComplaintContents;

public final class SendComplaintReplyAction extends AbstractLambda implements Function2 {
    public final MainActivity activity;
    /**
     * Supplies the ticket id used in the path; content is the text handed to
     * buildComplaintContent.
     */
    public final ComplaintTicket ticket;
    public final String content;

    public SendComplaintReplyAction(MainActivity mainActivity, ComplaintTicket complaintTicket, String content, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.ticket = complaintTicket;
        this.content = content;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((SendComplaintReplyAction) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        String content = this.content;
        return new SendComplaintReplyAction(this.activity, this.ticket, content, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            // A null userState throws UninitializedPropertyAccessException naming state, before
            // the id is checked.
            if (runtimeState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            int ticketId = this.ticket.ticketId;
            MediaType jsonMediaType = ApiClient.jsonMediaType;
            ApiClient api = runtimeState.api;
            String content = this.content;
            // A zero or negative id fails before the body is built or any request is sent.
            if (ticketId <= 0) {
                throw new IllegalArgumentException("投诉编号无效");
            }
            // The builder yields the text for "content" and an optional screenshot; a null
            // screenshot is left out of the body.
            SupportMessagePayload complaintContent = ComplaintContents.buildComplaintContent(content, null);
            JSONObject body = new JSONObject().put("content", complaintContent.content);
            String screenshot = complaintContent.screenshot;
            if (screenshot != null) {
                body.put("screenshot", screenshot);
            }
            // E.g. ticket 17 gives /v1/complaints/17/messages.
            String path = "/v1/complaints/" + ticketId + "/messages";
            Intrinsics.checkNotNull(body);
            // Only status 201 is accepted.
            JSONObject response = api.postJson(path, body, SetsKt.setOf(201));
            JSONObject messageJson = response.getJSONObject("message");
            Intrinsics.checkNotNullExpressionValue(messageJson, "getJSONObject(...)");
            FeedbackMessage message = ApiClient.parseMessage(messageJson);
            // The returned message must come from "user"; any other sender fails the call even
            // though the post already succeeded.
            if (!message.sender.equals("user")) {
                throw new IllegalArgumentException("投诉回复发送者无效");
            }
            // ticketStatus must be present and pass validateTicketStatus, whose result is returned
            // with the message.
            String status = ApiClient.validateTicketStatus(AppLogger.requireString(response, "ticketStatus"));
            return new ComplaintReply(message, status);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
