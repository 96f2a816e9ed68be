/*
 * Coroutine body that sends a phone-and-password account request chosen by the LoginMode ordinal.
 * Ordinal 0 logs in by passing a LoginSupplier to ApiClient.applyAccountChange, ordinal 1 posts a
 * registration to /v1/account/register, and ordinal 2 throws an IllegalStateException. The body
 * never suspends, so callers get the DsAccountUpdate back directly, and every failure is rethrown
 * unchanged.
 */
package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.DsAccountUpdate;
import app.bootstrap2.RuntimeState;
import kotlin.collections.SetsKt;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.json.LoginSupplier;
import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

public final class RegisterAccountAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Switched on by ordinal, so reordering LoginMode's constants changes which request runs.
     */
    public final LoginMode mode;
    public final MainActivity activity;
    public final String phone;
    public final String password;
    /**
     * Optional video to attach to a registration; null, zero or negative values are not sent.
     */
    public final Integer videoId;

    public RegisterAccountAction(LoginMode loginMode, MainActivity mainActivity, String phone, String password, Integer videoId, Continuation continuation) {
        // Arity 2 matches the Function2 form of invoke.
        super(2, continuation);
        this.mode = loginMode;
        this.activity = mainActivity;
        this.phone = phone;
        this.password = password;
        this.videoId = videoId;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((RegisterAccountAction) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Object obj, Continuation continuation) {
        MainActivity mainActivity = this.activity;
        String phone = this.phone;
        return new RegisterAccountAction(this.mode, mainActivity, phone, this.password, this.videoId, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            MainActivity mainActivity;
            ApiClient apiClient;
            String phone = this.phone;
            String password = this.password;
            ResultKt.throwOnFailure(result);
            // Any ordinal beyond 2 reaches the default and throws NoWhenBranchMatchedException.
            switch (this.mode.ordinal()) {
                case 0:
                    mainActivity = this.activity;
                    // A null userState throws UninitializedPropertyAccessException naming state.
                    RuntimeState runtimeState = mainActivity.userState;
                    if (runtimeState != null) {
                        apiClient = runtimeState.api;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("state");
                        throw null;
                    }
                    // phone and password must be non-null here; a null fails before any request.
                    Intrinsics.checkNotNullParameter(phone, "phone");
                    Intrinsics.checkNotNullParameter(password, "password");
                    LoginSupplier loginSupplier = new LoginSupplier(apiClient, phone, password, 1);
                    return apiClient.applyAccountChange(loginSupplier);
                case 1:
                    mainActivity = this.activity;
                    RuntimeState runtimeState2 = mainActivity.userState;
                    if (runtimeState2 != null) {
                        apiClient = runtimeState2.api;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("state");
                        throw null;
                    }
                    Intrinsics.checkNotNullParameter(phone, "phone");
                    Intrinsics.checkNotNullParameter(password, "password");
                    // The body always holds phone and password, and videoId only when positive:
                    // videoId 7 adds "videoId":7, while 0 or null adds nothing.
                    JSONObject body = new JSONObject().put("phone", phone).put("password", password);
                    Integer requestedVideoId = this.videoId;
                    if (requestedVideoId != null) {
                        int id = requestedVideoId.intValue();
                        if (id > 0) {
                            body.put("videoId", id);
                        }
                    }
                    Intrinsics.checkNotNull(body);
                    // Both 200 and 201 count as success; the response goes to parseAccount with
                    // false.
                    return apiClient.parseAccount(apiClient.postJson("/v1/account/register", body, SetsKt.setOf(new Integer[]{200, 201})), false);
                case 2:
                    // This mode has no phone-form request, so it fails instead of sending
                    // anything.
                    throw new IllegalStateException("网站口令不使用手机号表单");
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the body at once on the calling thread (it never suspends) and returns the account:
     * the form AccountLoginTask calls inside its IO context.
     */
    public final DsAccountUpdate invoke() {
        return (DsAccountUpdate) invokeSuspend(Unit.INSTANCE);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
