/*
 * Coroutine body that reloads a video from the server, taking the id from a Video object it
 * already holds rather than from a bare number, and returns getVideo's response as its result.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LoadVideoContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Video video;

    public LoadVideoContinuation(MainActivity mainActivity, Video video, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.video = video;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadVideoContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadVideoContinuation(this.activity, this.video, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // userState is read at run time, and a null value throws an uninitialized-property error.
        RuntimeState state = this.activity.userState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        // Only the stored video's id is used; none of its other fields play any part in the
        // request.
        int id = this.video.id;
        return state.api.getVideo(id);
    }
}
