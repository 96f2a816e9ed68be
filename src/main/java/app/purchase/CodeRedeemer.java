/*
 * Coroutine body that submits a code through the activity's API client. It wraps the code in a
 * RedeemRequest with kind 4 and returns whatever applyAccountChange returns. invoke makes a new
 * instance for each run and starts it with Unit, and create carries over both the activity and the
 * code.
 */
package app.purchase;

import app.bootstrap.ApiClient;
import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.vellevia.ds.MainActivity;

public final class CodeRedeemer extends AbstractLambda implements Function2 {
    /**
     * Set once at construction and copied by create, so every run sends the same code.
     */
    public final String code;
    public final MainActivity activity;

    public CodeRedeemer(MainActivity mainActivity, String code, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.code = code;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CodeRedeemer) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new CodeRedeemer(this.activity, this.code, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState != null) {
            ApiClient apiClient = runtimeState.api;
            String code = this.code;
            // A null code fails here with the parameter name, before any request is built.
            Intrinsics.checkNotNullParameter(code, "code");
            return apiClient.applyAccountChange(new RedeemRequest(apiClient, 4, code));
        }
        // Reached only when userState was never set. The error names "state", and the throw null
        // after it is unreachable.
        Intrinsics.throwUninitializedPropertyAccessException("state");
        throw null;
    }
}
