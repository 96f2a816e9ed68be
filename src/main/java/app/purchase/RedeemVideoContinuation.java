/*
 * Coroutine body that redeems points for one video. It checks the video id and the idempotency
 * key, posts them with an expected cost of 1 to the redeem-video endpoint and parses the reply as
 * a single redemption for that id. Errors leave invokeSuspend unwrapped through sneakyThrow.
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
import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;

public final class RedeemVideoContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Video video;
    public final PendingRedemption pending;

    public RedeemVideoContinuation(MainActivity mainActivity, Video video, PendingRedemption pendingRedemption, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.video = video;
        this.pending = pendingRedemption;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RedeemVideoContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The same PendingRedemption, and so the same idempotency key, is carried into every
        // instance that create builds.
        PendingRedemption pending = this.pending;
        return new RedeemVideoContinuation(this.activity, this.video, pending, continuation);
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
            // Only the video's id is taken from the Video object, and it is read when the body
            // runs.
            int videoId = this.video.id;
            String idempotencyKey = this.pending.idempotencyKey;
            ApiClient api = state.api;
            // Ids of 0 or less are rejected before the key check and before any request.
            if (videoId <= 0) {
                throw new IllegalArgumentException("\u5f71\u7247\u7f16\u53f7\u65e0\u6548");
            }
            if (!ApiClient.IDEMPOTENCY_KEY_PATTERN.matches(idempotencyKey)) {
                throw new IllegalArgumentException("\u5e42\u7b49\u952e\u65e0\u6548");
            }
            // The cost here is fixed at 1, unlike the day redemption, where the caller supplies
            // it; the same 1 goes to parseRedemption together with product type single and the
            // video id.
            JSONObject object = new JSONObject().put("videoId", videoId).put("expectedCost", 1).put("idempotencyKey", idempotencyKey);
            return ApiClient.parseRedemption(ApiClient.postJson(api, "/v1/points/redeem-video", object), "single", videoId, 1);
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
