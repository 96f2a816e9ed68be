/*
 * Coroutine body that returns the payment channels from the activity's ApiClient through
 * getPaymentChannels. It has no suspension points, so the Function2 invoke and the no-argument
 * invoke both run it to completion on the calling thread.
 */
package app.purchase;

import java.util.List;

import org.vellevia.ds.MainActivity;

import app.bootstrap.PayChannel;

import app.bootstrap2.RuntimeState;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutine.AbstractLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class FetchStateSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public FetchStateSuspend(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    /** Loads the pay methods at once (blocking; callers run it on the IO dispatcher). */
    @SuppressWarnings("unchecked")
    public final List<PayChannel> invoke() {
        return (List<PayChannel>) invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Fresh instance per call, bound to the continuation passed as the second argument.
        return ((FetchStateSuspend) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new FetchStateSuspend(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState != null) {
            // No catch wraps this call, so its exceptions leave the method as thrown.
            return runtimeState.api.getPaymentChannels();
        }
        // A null userState throws UninitializedPropertyAccessException naming state, before any
        // request.
        Intrinsics.throwUninitializedPropertyAccessException("state");
        throw null;
    }
}
