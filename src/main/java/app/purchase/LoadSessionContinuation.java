/*
 * Coroutine body that reads one payment session from the server. It passes the LinkState's session
 * id through validateSessionId, fetches the session path with getJson and maps the JSON reply into
 * an OrderStatus. Any failure, including checked JSON or I/O exceptions, leaves invokeSuspend
 * unwrapped through sneakyThrow.
 */
package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.bootstrap.AppLogger;

import app.bootstrap.ApiClient;
import app.bootstrap.LinkState;
import app.bootstrap.OrderStatus;
import app.bootstrap2.RuntimeState;

public final class LoadSessionContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final LinkState request;

    public LoadSessionContinuation(MainActivity mainActivity, LinkState linkState, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.request = linkState;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadSessionContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadSessionContinuation(this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            RuntimeState state = this.activity.userState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            String sessionId = this.request.sessionId;
            ApiClient api = state.api;
            // The id goes through validateSessionId before it is joined onto the path; concat
            // itself would throw a NullPointerException on a null id.
            ApiClient.validateSessionId(sessionId);
            JSONObject object = api.getJson("/v1/payments/sessions/".concat(sessionId));
            // paid and videoId are read with getBoolean and getInt, which throw JSONException when
            // the key is missing or has the wrong type; the other four fields go through the
            // AppLogger helpers.
            return new OrderStatus(AppLogger.requireString(object, "sessionId"), AppLogger.requireString(object, "status"), object.getBoolean("paid"),
                    AppLogger.optStringOrNull(object, "productType"), object.getInt("videoId"), AppLogger.optLongOrNull(object, "paidAt"));
        } catch (Throwable thrown) {
            // The exception is rethrown unchanged, so callers see its original type rather than a
            // wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
