/*
 * Loads one page of the user's order history inside a coroutine and checks every field of every
 * order before building the result. The request and page checks are the same as in the complaint
 * loader. Each item becomes a HistoryOrder only after its status, payment flag, product type,
 * video, session, amount, record id, texts and timestamps pass. One bad item rejects the whole
 * page. Status and product-type failures throw IOException, most others IllegalArgumentException,
 * and a missing or mistyped field an org.json JSONException; all reach the caller unchanged.
 */
package app.purchase;

import java.io.IOException;
import java.util.ArrayList;

import app.bootstrap.ApiClient;
import app.bootstrap.OrderPage;
import app.bootstrap.HistoryOrder;
import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import app.bootstrap.AppLogger;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import okhttp3.HttpUrl;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;

public final class OrderPageLoader extends AbstractLambda implements Function2 {

    public final MainActivity activity;
    public final int page;

    public OrderPageLoader(MainActivity mainActivity, int page, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.page = page;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Runs a new instance built by create with the same activity and page, so this object only
        // serves as a template.
        return ((OrderPageLoader) create((Continuation) completion, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new OrderPageLoader(this.activity, this.page, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            ApiClient apiClient = runtimeState.api;
            int requestedPage = this.page;
            ApiClient.validatePage(requestedPage);
            HttpUrl.Builder urlBuilder = apiClient.buildUrl("/v1/orders").newBuilder();
            urlBuilder.addQueryParameter("page", String.valueOf(requestedPage));
            urlBuilder.addQueryParameter("size", String.valueOf(20));
            JSONObject executeRequest = apiClient.executeRequest(urlBuilder.build(), "GET", null, true, SetsKt.setOf(200), null);
            int responsePage = executeRequest.getInt("page");
            int responseSize = executeRequest.getInt("size");
            // Same rule as for complaints: the reply must match the requested page and report a
            // size from 1 to 20.
            if (responsePage != requestedPage || 1 > responseSize || responseSize > 20) {
                throw new IllegalArgumentException("订单分页响应无效");
            }
            JSONArray jSONArray = executeRequest.getJSONArray("items");
            if (jSONArray.length() > responseSize) {
                throw new IllegalArgumentException("订单列表响应过多");
            }
            ArrayList<JSONObject> objects = AppLogger.toObjectList(jSONArray);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(objects, 10));
            for (JSONObject jSONObject : objects) {
                String status = AppLogger.requireString(jSONObject, "status");
                // A status outside PAYMENT_STATUSES is set to null and then rejected below.
                if (!ApiClient.PAYMENT_STATUSES.contains(status)) {
                    status = null;
                }
                if (status == null) {
                    throw new IOException("订单状态无效");
                }
                boolean paid = jSONObject.getBoolean("paid");
                // The paid flag must agree with the status. Status "paid" with paid false is
                // rejected, and so is any other status with paid true.
                if (paid != status.equals("paid")) {
                    throw new IllegalArgumentException("订单支付状态不一致");
                }
                String rawProductType = AppLogger.optStringOrNull(jSONObject, "productType");
                String productType = null;
                // productType is optional, but when present it must be one of PRODUCT_TYPES.
                if (rawProductType != null) {
                    if (ApiClient.PRODUCT_TYPES.contains(rawProductType)) {
                        productType = rawProductType;
                    } else {
                        throw new IOException("商品类型无效");
                    }
                }
                int videoId = jSONObject.getInt("videoId");
                // videoId 0 is accepted in general, but a "single" product needs a positive one.
                if (videoId < 0) {
                    throw new IllegalArgumentException("订单影片无效");
                }
                if (Intrinsics.areEqual(productType, "single") && videoId <= 0) {
                    throw new IllegalArgumentException("单片订单缺少影片");
                }
                String rawSessionId = AppLogger.optStringOrNull(jSONObject, "sessionId");
                String validateSessionId = rawSessionId != null ? ApiClient.validateSessionId(rawSessionId) : null;
                boolean canManualCheck = jSONObject.getBoolean("canManualCheck");
                boolean canSessionComplaint = jSONObject.getBoolean("canSessionComplaint");
                // Either session action needs a session id, so an order without one passes only
                // with both flags false.
                if (validateSessionId == null && (canManualCheck || canSessionComplaint)) {
                    throw new IllegalArgumentException("历史订单不支持会话操作");
                }
                if (canManualCheck && validateSessionId == null) {
                    throw new IllegalArgumentException("手动查单会话无效");
                }
                if (canSessionComplaint && validateSessionId == null) {
                    throw new IllegalArgumentException("订单投诉会话无效");
                }
                Double amount;
                if (jSONObject.has("amount") && !jSONObject.isNull("amount")) {
                    double value = jSONObject.getDouble("amount");
                    amount = value;
                    // Written with negations so that NaN is rejected too.
                    if (!(Math.abs(value) <= Double.MAX_VALUE) || !(0.0d <= value) || !(value <= 1000000.0d)) {
                        throw new IllegalArgumentException("订单金额无效");
                    }
                } else {
                    amount = null;
                }
                String recordId = AppLogger.requireString(jSONObject, "recordId");
                if (!ApiClient.hexIdPattern.matches(recordId)) {
                    throw new IllegalArgumentException("订单记录编号无效");
                }
                // Both texts are optional. Each goes to ApiClient.readOptionalText with the number
                // 120 or 240 and a label for its error message.
                String readOptionalText = ApiClient.readOptionalText(120, AppLogger.optStringOrNull(jSONObject, "productName"), "订单商品");
                String readOptionalText2 = ApiClient.readOptionalText(240, AppLogger.optStringOrNull(jSONObject, "videoTitle"), "订单影片标题");
                long createdAt = jSONObject.getLong("createdAt");
                // createdAt must be positive, while paidAt is optional and kept as given.
                if (createdAt <= 0) {
                    throw new IllegalArgumentException("订单时间无效");
                }
                Long paidAt = AppLogger.optLongOrNull(jSONObject, "paidAt");
                arrayList.add(new HistoryOrder(recordId, validateSessionId, productType, readOptionalText, videoId, readOptionalText2, amount, status, paid, createdAt, paidAt, canManualCheck, canSessionComplaint));
            }
            // hasMore is read only after every item has passed, so a page with a bad item never
            // gets this far.
            boolean hasMore = executeRequest.getBoolean("hasMore");
            return new OrderPage(arrayList, responsePage, responseSize, hasMore);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
