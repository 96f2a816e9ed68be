/*
 * Coroutine body that asks the activity's API client for the app configuration and returns that
 * result as the coroutine's value. invoke builds a fresh instance bound to the given continuation
 * and runs it at once with Unit, so each launch gets its own state. create carries over only the
 * activity reference.
 */
package app.purchase;

import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import app.log.CoroutineHelpers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.vellevia.ds.MainActivity;

public final class AppConfigLoader extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public AppConfigLoader(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((AppConfigLoader) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new AppConfigLoader(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure passed in from an earlier resumption before any work is done.
        CoroutineHelpers.throwOnFailure(obj);
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState != null) {
            return runtimeState.api.getAppConfig();
        }
        // userState must be set before this runs. If it is not, the Kotlin uninitialized-property
        // error naming "state" is thrown, and the throw null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("state");
        throw null;
    }
}
