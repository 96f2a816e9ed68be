/*
 * Coroutine body for a points day redemption. It checks the cost and the pending redemption's
 * idempotency key, posts both to the redeem-day endpoint and passes the reply to parseRedemption
 * with product type day and the same cost. Errors leave invokeSuspend unwrapped through
 * sneakyThrow.
 */
package app.purchase;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.PendingRedemption;
import app.bootstrap2.RuntimeState;

public final class RedeemDayContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final int cost;
    public final PendingRedemption pending;

    public RedeemDayContinuation(MainActivity mainActivity, int cost, PendingRedemption pendingRedemption, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.cost = cost;
        this.pending = pendingRedemption;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RedeemDayContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RedeemDayContinuation(this.activity, this.cost, this.pending, continuation);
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
            String idempotencyKey = this.pending.idempotencyKey;
            ApiClient api = state.api;
            int cost = this.cost;
            // cost must lie in the range 1 to 100 inclusive: 0 or 101 throw before any request is
            // made, while 100 passes.
            if (1 > cost || cost >= 101) {
                throw new IllegalArgumentException("\u5151\u6362\u79ef\u5206\u65e0\u6548\uff0c\u8bf7\u5237\u65b0");
            }
            // The key is matched against IDEMPOTENCY_KEY_PATTERN before the request, so a
            // malformed key is never sent.
            if (!ApiClient.IDEMPOTENCY_KEY_PATTERN.matches(idempotencyKey)) {
                throw new IllegalArgumentException("\u5e42\u7b49\u952e\u65e0\u6548");
            }
            // The key comes from the pending redemption, which create copies into every new
            // instance, so reruns built from this object send the same key.
            JSONObject object = new JSONObject().put("expectedCost", cost).put("idempotencyKey", idempotencyKey);
            // cost goes both into the body as expectedCost and to parseRedemption, with null in
            // place of a video id.
            return ApiClient.parseRedemption(ApiClient.postJson(api, "/v1/points/redeem-day", object), "day", null, cost);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
