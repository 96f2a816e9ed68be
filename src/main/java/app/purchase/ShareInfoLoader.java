package app.purchase;

import app.bootstrap.ApiClient;
import app.bootstrap.Share;
import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import app.util.AppLogger;
import V1.Continuation;
import coroutines.CoroutineScope;
import functions.Function2;
import intrinsics.Intrinsics;
import org.vellevia.ds.MainActivity;
import stdlib.Unit;

/**
 * Coroutine body that loads a single share by shareId and parses it into a Share.
 */
public final class ShareInfoLoader extends AbstractLambda implements Function2 {

    public final MainActivity activity;
    public final Share share;

    public ShareInfoLoader(MainActivity mainActivity, Share share, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.share = share;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        return ((ShareInfoLoader) create((Continuation) completion, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new ShareInfoLoader(this.activity, this.share, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        AppLogger.throwOnFailure(result);
        RuntimeState runtimeState = this.activity.state;
        if (runtimeState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        String str = this.share.shareId;
        // shareId is appended to the path as is, without encoding, so its value becomes part of
        // the request path.
        return ApiClient.parseShare(runtimeState.api.getJson("/v1/shares/".concat(str)));
    }
}
