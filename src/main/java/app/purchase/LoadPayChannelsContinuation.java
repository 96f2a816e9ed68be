/*
 * Coroutine body that asks the API client held in the activity's user state for the payment
 * channels and returns that response as the coroutine's result.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LoadPayChannelsContinuation extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public LoadPayChannelsContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invoke builds a fresh instance tied to the given continuation and runs it at once with
        // Unit as its input.
        return ((LoadPayChannelsContinuation) create((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new LoadPayChannelsContinuation(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resumption value is rethrown before any work is done, and a missing user state
        // throws an uninitialized-property error.
        ResultKt.throwOnFailure(obj);
        RuntimeState state = this.activity.userState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        return state.api.getPaymentChannels();
    }
}
