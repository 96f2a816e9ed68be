/*
 * Coroutine body that returns the result of fetchProfile on the activity's API client. It is a
 * two-argument SuspendLambda: invoke makes a fresh instance for the given continuation and runs it
 * with Unit, and create keeps only the activity.
 */
package app.purchase;

import app.bootstrap2.RuntimeState;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.vellevia.ds.MainActivity;

public final class ProfileLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ProfileLoader(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ProfileLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProfileLoader(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before the API is called.
        ResultKt.throwOnFailure(obj);
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState != null) {
            return runtimeState.api.fetchProfile();
        }
        // Fails with the "state" property name if userState has not been set yet. The throw null
        // after it is unreachable.
        Intrinsics.throwUninitializedPropertyAccessException("state");
        throw null;
    }
}
