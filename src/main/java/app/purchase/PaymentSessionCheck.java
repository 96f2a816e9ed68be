/*
 * Coroutine body that asks the server to check a payment session and returns a validated
 * PaymentResult. It validates the requested id, posts an empty JSON object to that session's check
 * path, then checks the reply field by field: the same session id, a known status, a known product
 * type if one is given, a usable video id and a positive check time. Any failed check throws, and
 * sneakyThrow lets checked exceptions leave invokeSuspend unwrapped.
 */
package app.purchase;

import java.io.IOException;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.PaymentResult;
import app.bootstrap2.RuntimeState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.bootstrap.AppLogger;

public final class PaymentSessionCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String sessionId;

    public PaymentSessionCheck(MainActivity activity, String sessionId, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PaymentSessionCheck) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PaymentSessionCheck(activity, sessionId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RuntimeState state = this.activity.userState;
            if (state == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            ApiClient api = state.api;
            String requestedId = sessionId;
            ApiClient.validateSessionId(requestedId);
            JSONObject object = ApiClient.postJson(api, "/v1/payments/sessions/" + requestedId + "/check", new JSONObject());
            // The id in the reply goes through the same validation and must equal the requested
            // id, so a reply for another session is rejected.
            String checkedId = ApiClient.validateSessionId(AppLogger.requireString(object, "sessionId"));
            if (!checkedId.equals(requestedId)) {
                throw new IllegalArgumentException("\u67e5\u5355\u4f1a\u8bdd\u4e0d\u4e00\u81f4");
            }
            String status = AppLogger.requireString(object, "status");
            // A status outside PAYMENT_STATUSES becomes null, and the next check turns that into
            // an IOException.
            if (!ApiClient.PAYMENT_STATUSES.contains(status)) {
                status = null;
            }
            if (status == null) {
                throw new IOException("\u8ba2\u5355\u72b6\u6001\u65e0\u6548");
            }
            String rawType = AppLogger.optStringOrNull(object, "productType");
            String productType = null;
            // productType may be absent and then stays null, but when present it must be in
            // PRODUCT_TYPES.
            if (rawType != null) {
                if (!ApiClient.PRODUCT_TYPES.contains(rawType)) {
                    throw new IOException("\u5546\u54c1\u7c7b\u578b\u65e0\u6548");
                }
                productType = rawType;
            }
            int videoId = object.getInt("videoId");
            // Rules for videoId: a productType of null with videoId 0 passes, single with 0
            // throws, and any type with -1 throws.
            if (videoId < 0) {
                throw new IllegalArgumentException("\u8ba2\u5355\u5f71\u7247\u65e0\u6548");
            }
            if ("single".equals(productType) && videoId <= 0) {
                throw new IllegalArgumentException("\u5355\u7247\u8ba2\u5355\u7f3a\u5c11\u5f71\u7247");
            }
            boolean paid = object.getBoolean("paid");
            Long paidAt = AppLogger.optLongOrNull(object, "paidAt");
            // checkedAt is read with getLong, so a missing key throws JSONException, and a zero or
            // negative value is rejected.
            long checkedAt = object.getLong("checkedAt");
            if (checkedAt <= 0L) {
                throw new IllegalArgumentException("\u67e5\u5355\u65f6\u95f4\u65e0\u6548");
            }
            boolean reconciled = object.getBoolean("reconciled");
            return new PaymentResult(checkedId, status, paid, productType, videoId, paidAt, checkedAt, reconciled);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
