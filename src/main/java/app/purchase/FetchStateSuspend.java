package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap2.RuntimeState;
import app.common.AppLogger;
import app.concurrent.CoroutineScope;
import V1.Continuation;
import app.coroutine.AbstractLambda;
import app.functions.Function2;
import app.intrinsics.Intrinsics;
import app.lang.Unit;

/**
 * Coroutine body that fetches state through the api client held in the activity's userState.
 */
public final class FetchStateSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public FetchStateSuspend(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((FetchStateSuspend) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new FetchStateSuspend(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        AppLogger.throwOnFailure(result);
        // Throws an uninitialized-state error if userState was never set.
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState != null) {
            return runtimeState.api.fetchState();
        }
        Intrinsics.throwUninitialized("state");
        throw null;
    }
}
