/*
 * Coroutine body that loads one page of purchased videos. It builds a GET to /v1/purchases/videos
 * from the CatalogPageRequest and runs it through ApiClient.executeRequest, accepting only status
 * 200. Each item is parsed with ApiClient.parseVideo, and the videos are wrapped with the page
 * metadata in a PurchasedVideoPage. The body never suspends, and any failure is rethrown
 * unchanged.
 */
package app.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.PurchasedVideoPage;
import app.bootstrap2.RuntimeState;
import kotlin.collections.CollectionsKt;
import app.bootstrap.AppLogger;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutine.AbstractLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.HttpUrl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;

public final class FetchPurchasesSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;
    /**
     * Source of page, shuffle flag and cursor; create copies it into each new instance.
     */
    public final CatalogPageRequest query;

    public FetchPurchasesSuspend(MainActivity mainActivity, CatalogPageRequest catalogPageRequest, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.query = catalogPageRequest;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Makes a fresh instance for the continuation and runs the body once with Unit.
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
            ResultKt.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState != null) {
                CatalogPageRequest catalogPageRequest = this.query;
                ApiClient apiClient = runtimeState.api;
                HttpUrl.Builder requestBuilder = apiClient.buildUrl("/v1/purchases/videos").newBuilder();
                requestBuilder.addQueryParameter("page", String.valueOf(catalogPageRequest.page));
                // Page size is fixed at 20; e.g. page 3 with random set and cursor c1 gives
                // page=3&size=20&shuffle=1&cursor=c1.
                requestBuilder.addQueryParameter("size", String.valueOf(20));
                if (catalogPageRequest.random) {
                    requestBuilder.addQueryParameter("shuffle", "1");
                }
                String cursor = catalogPageRequest.cursor;
                // A null or whitespace-only cursor is left out of the query.
                if (cursor != null && !StringsKt.isBlank(cursor)) {
                    requestBuilder.addQueryParameter("cursor", cursor);
                }
                JSONObject object = apiClient.executeRequest(requestBuilder.build(), "GET", null, true, SetsKt.setOf(200), null);
                JSONArray jSONArray = object.getJSONArray("items");
                Intrinsics.checkNotNullExpressionValue(jSONArray, "getJSONArray(...)");
                ArrayList<JSONObject> objects = AppLogger.toObjectList(jSONArray);
                // Presized to the item count.
                ArrayList videos = new ArrayList(CollectionsKt.collectionSizeOrDefault(objects, 10));
                for (JSONObject item : objects) {
                    videos.add(ApiClient.parseVideo(item));
                }
                // page, size and hasMore are required, and getInt or getBoolean throw a
                // JSONException when one is absent; accessUntil and nextCursor may be missing and
                // come back null.
                int page = object.getInt("page");
                int size = object.getInt("size");
                boolean hasMore = object.getBoolean("hasMore");
                Long accessUntil = AppLogger.optLongOrNull(object, "accessUntil");
                String nextCursor = AppLogger.optStringOrNull(object, "nextCursor");
                // The page and size returned are the server's, not the requested ones.
                return new PurchasedVideoPage(videos, page, size, hasMore, accessUntil, nextCursor);
            }
            // Reached when userState is null; throws UninitializedPropertyAccessException naming
            // state.
            Intrinsics.throwUninitializedPropertyAccessException("state");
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
