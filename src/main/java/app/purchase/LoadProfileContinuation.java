/*
 * Coroutine body that fetches the user's profile through the API client in the activity's user
 * state and returns that response as its result.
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

public final class LoadProfileContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public LoadProfileContinuation(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke creates a new copy tied to the caller's continuation, then runs its body
        // once with Unit.
        return ((LoadProfileContinuation) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadProfileContinuation(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // userState is read when the body runs, not when the coroutine is built, so it must be set
        // by then or the read throws an uninitialized-property error.
        RuntimeState state = this.activity.userState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        return state.api.fetchProfile();
    }
}
