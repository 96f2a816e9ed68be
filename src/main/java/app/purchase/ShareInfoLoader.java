/*
 * Fetches the current details of a share from the server and parses them with
 * ApiClient.parseShare. run calls invokeSuspend on this same instance with no continuation and
 * ignores its scope argument. invoke instead goes through create and runs a copy as a normal
 * coroutine.
 */
package app.purchase;

import app.bootstrap.ApiClient;
import app.bootstrap.Share;
import app.bootstrap2.RuntimeState;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.MainActivity;
import kotlin.Unit;

public final class ShareInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final Share share;

    public ShareInfoLoader(MainActivity mainActivity, Share share, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.share = share;
    }

    /** The form UnlockPollTask builds to run the load at once (blocking; it runs it on the IO dispatcher). */
    public ShareInfoLoader(MainActivity mainActivity, Share share) {
        this(mainActivity, share, null);
    }

    public final Share run(CoroutineScope scope) {
        // Nothing in invokeSuspend suspends, so this returns the parsed Share or throws.
        return (Share) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        return ((ShareInfoLoader) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ShareInfoLoader(this.activity, this.share, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Failures are not caught here. An unset userState, a network error or a parse error
        // reaches the caller of run or invoke directly.
        RuntimeState runtimeState = this.activity.userState;
        if (runtimeState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        String shareId = this.share.shareId;
        return ApiClient.parseShare(runtimeState.api.getJson("/v1/shares/".concat(shareId)));
    }
}
