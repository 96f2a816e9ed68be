/*
 * Creates a payment session on the server for one video, plan and channel and returns it as a
 * PaymentSession. load runs invokeSuspend on the calling thread, while invoke and create first
 * copy the four fields into a fresh instance. The body builds a JSON request, posts it, and reads
 * sessionId, purchaseUrl and expiresAt from the reply. Any failure, including a JSONException, is
 * rethrown unchanged and unchecked.
 */
package app.purchase;

import app.bootstrap.ApiClient;
import app.bootstrap.PayChannel;
import app.bootstrap.Product;
import app.bootstrap.PaymentSession;
import app.bootstrap2.RuntimeState;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.bootstrap.AppLogger;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class PaymentSessionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    /**
     * Sent as the videoId field of the request body.
     */
    public final int videoId;
    /**
     * Only the plan's type is used, and only the channel's channelId.
     */
    public final Product plan;
    public final PayChannel channel;

    public PaymentSessionCoroutine(MainActivity activity, int videoId, Product plan, PayChannel channel, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.videoId = videoId;
        this.plan = plan;
        this.channel = channel;
    }

    /** The form PaymentLaunchTask uses: no completion, run at once by load(). */
    public PaymentSessionCoroutine(MainActivity activity, int videoId, Product plan, PayChannel channel) {
        this(activity, videoId, plan, channel, null);
    }

    /** Creates the session (blocking; callers run it on the IO dispatcher). */
    public final PaymentSession load() {
        // Unit is passed as a successful result, so throwOnFailure lets the body run straight
        // through to the post.
        return (PaymentSession) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        return ((PaymentSessionCoroutine) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PaymentSessionCoroutine(this.activity, this.videoId, this.plan, this.channel, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            // A missing userState fails before any request is made.
            if (runtimeState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            // May be null or blank, in which case the field is left out below.
            String productType = this.plan.type;
            int channelId = this.channel.channelId;
            Integer boxedChannelId = new Integer(channelId);
            ApiClient api = runtimeState.api;
            // For example, videoId 12, type "vip" and channel 3 give
            // {"videoId":12,"productType":"vip","channelId":3}; with a blank type, the body is
            // {"videoId":12,"channelId":3}.
            JSONObject body = new JSONObject().put("videoId", this.videoId);
            // productType is sent only when it is non-null and not blank; videoId and
            // channelId are always sent.
            if (productType != null && !StringsKt.isBlank(productType)) {
                body.put("productType", productType);
            }
            body.put("channelId", boxedChannelId.intValue());
            // The post accepts only status 201.
            JSONObject response = api.postJson("/v1/payments/sessions", body, SetsKt.setOf(201));
            // getLong throws a JSONException when expiresAt is missing or not a number, so a reply
            // with no expiry never becomes a session.
            return new PaymentSession(AppLogger.requireString(response, "sessionId"), AppLogger.requireString(response, "purchaseUrl"),
                    response.getLong("expiresAt"));
        } catch (Throwable thrown) {
            // The caller receives the original throwable, not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At runtime the original object is thrown as is; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
