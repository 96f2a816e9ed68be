package app.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.PurchasedVideoPage;
import app.bootstrap2.RuntimeState;
import app.collections.CollectionUtils;
import app.common.AppLogger;
import app.concurrent.CoroutineScope;
import V1.Continuation;
import app.coroutine.AbstractLambda;
import app.functions.Function2;
import app.http.RequestBuilder;
import app.intrinsics.Intrinsics;
import app.lang.Unit;
import app.text.StringHelpers;

/**
 * Coroutine body that loads one page of purchased videos, 20 per page.
 */
public final class FetchPurchasesSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;
    public final CatalogPageRequest query;

    public FetchPurchasesSuspend(MainActivity mainActivity, CatalogPageRequest catalogPageRequest, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.query = catalogPageRequest;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((FetchPurchasesSuspend) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        MainActivity mainActivity = this.activity;
        CatalogPageRequest catalogPageRequest = this.query;
        return new FetchPurchasesSuspend(mainActivity, catalogPageRequest, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            AppLogger.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState != null) {
                CatalogPageRequest catalogPageRequest = this.query;
                ApiClient apiClient = runtimeState.api;
                RequestBuilder requestBuilder = apiClient.buildUrl("/v1/purchases/videos").newBuilder();
                requestBuilder.addQuery("page", String.valueOf(catalogPageRequest.page));
                // The page size is fixed at 20 whatever the request holds.
                requestBuilder.addQuery("size", String.valueOf(20));
                if (catalogPageRequest.random) {
                    requestBuilder.addQuery("shuffle", "1");
                }
                String str = catalogPageRequest.cursor;
                // A null or blank cursor is left out of the query.
                if (str != null && !StringHelpers.isBlank(str)) {
                    requestBuilder.addQuery("cursor", str);
                }
                // A GET that accepts only status 200.
                JSONObject object = apiClient.executeRequest(requestBuilder.build(), "GET", null, true, AppLogger.acceptStatus(200), null);
                JSONArray jSONArray = object.getJSONArray("items");
                Intrinsics.checkNotNullExpressionValue(jSONArray, "getJSONArray(...)");
                ArrayList<JSONObject> arrayList = AppLogger.toList(jSONArray);
                ArrayList arrayList2 = new ArrayList(CollectionUtils.capacityOf(arrayList));
                for (JSONObject jSONObject : arrayList) {
                    arrayList2.add(ApiClient.parseVideo(jSONObject));
                }
                // page, size and hasMore are required; accessUntil and nextCursor may be absent.
                int page = object.getInt("page");
                int size = object.getInt("size");
                boolean hasMore = object.getBoolean("hasMore");
                Long accessUntil = AppLogger.optLong(object, "accessUntil");
                String nextCursor = AppLogger.optString(object, "nextCursor");
                return new PurchasedVideoPage(arrayList2, page, size, hasMore, accessUntil, nextCursor);
            }
            Intrinsics.throwUninitialized("state");
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
