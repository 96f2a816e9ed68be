/*
 * Holds the activity and a numeric id so the request can run later inside a coroutine; whatever
 * getVideo returns becomes the coroutine's result unchanged.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap2.RuntimeState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Coroutine body that fetches a video by the id passed in.
 */
public final class LoadVideoByIdContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final int videoId;

    public LoadVideoByIdContinuation(MainActivity mainActivity, int videoId, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.videoId = videoId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadVideoByIdContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // create copies both captured values into the new instance, so every run asks for the same
        // id.
        return new LoadVideoByIdContinuation(this.activity, this.videoId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The user state is looked up only when the body runs; if it is not set yet, the body
        // throws before any request is made.
        RuntimeState state = this.activity.userState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        int id = this.videoId;
        return state.api.getVideo(id);
    }
}
