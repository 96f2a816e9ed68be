/*
 * Coroutine body that shares a video: it posts the video's id to the shares endpoint with a set
 * holding only 201 and returns what parseShare makes of the reply. Errors leave invokeSuspend
 * unwrapped through sneakyThrow.
 */
package app.purchase;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;

public final class ShareVideoContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Video video;

    public ShareVideoContinuation(MainActivity mainActivity, Video video, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.video = video;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ShareVideoContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ShareVideoContinuation(this.activity, this.video, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            // A missing user state throws an uninitialized-property error, which the catch block
            // rethrows unchanged.
            RuntimeState state = this.activity.userState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            // The id is read from the video when the body runs, and unlike the redeem bodies, no
            // local check is made on it before sending.
            int videoId = this.video.id;
            ApiClient api = state.api;
            JSONObject object = new JSONObject().put("videoId", videoId);
            // The share endpoint answers 201 Created on success.
            return ApiClient.parseShare(api.postJson("/v1/shares", object, SetsKt.setOf(201)));
        } catch (Throwable thrown) {
            // Rethrowing through sneakyThrow keeps a JSONException from put, or any error from the
            // request, as it is rather than wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
