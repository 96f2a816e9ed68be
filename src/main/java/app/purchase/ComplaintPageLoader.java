/*
 * Loads one page of complaint tickets inside a coroutine and checks that the reply matches the
 * page that was asked for. invoke builds a fresh copy through create and runs invokeSuspend on it
 * straight away; nothing in that body suspends. invokeSuspend gets the API client from the
 * activity's user state and sends a GET with page and size 20. It then checks page, size and item
 * count and turns each item into a ticket with ApiClient.parseTicket. Any failure, checked or not,
 * goes to the coroutine's runner unchanged.
 */
package app.purchase;

import java.util.ArrayList;

import app.bootstrap.ApiClient;
import app.bootstrap.TicketPage;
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

/**
 * Coroutine body that fetches one page of complaint tickets (page size 20) and returns them as
 * TicketPage, rejecting any response that does not match the request.
 */
public final class ComplaintPageLoader extends AbstractLambda implements Function2 {

    public final MainActivity activity;
    public final int page;

    public ComplaintPageLoader(MainActivity mainActivity, int page, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.page = page;
    }

    /** The form ProcessRecordLoadTask builds before running it with load(). */
    public ComplaintPageLoader(MainActivity mainActivity, int page) {
        this(mainActivity, page, null);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Runs the new instance, not this one, so the fields here only serve as a template for
        // each run.
        return ((ComplaintPageLoader) create((Continuation) completion, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new ComplaintPageLoader(this.activity, this.page, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // userState is read at run time, so an activity whose state was never set fails here
            // with an uninitialized-property error before any request is sent.
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            ApiClient apiClient = runtimeState.api;
            int requestedPage = this.page;
            ApiClient.validatePage(requestedPage);
            HttpUrl.Builder urlBuilder = apiClient.buildUrl("/v1/complaints").newBuilder();
            urlBuilder.addQueryParameter("page", String.valueOf(requestedPage));
            urlBuilder.addQueryParameter("size", String.valueOf(20));
            JSONObject response = apiClient.executeRequest(urlBuilder.build(), "GET", null, true, SetsKt.setOf(200), null);
            int responsePage = response.getInt("page");
            int responseSize = response.getInt("size");
            // The page must match the request and the size must lie in 1 to 20. For page 3, a
            // reply of page 3 with size 20 passes, while page 2, size 0 or size 21 is rejected.
            if (responsePage != requestedPage || 1 > responseSize || responseSize > 20) {
                throw new IllegalArgumentException("投诉分页响应无效");
            }
            JSONArray items = response.getJSONArray("items");
            // The item count may be below size, so a last page of 7 items with size 20 is fine,
            // but it may never be above it.
            if (items.length() > responseSize) {
                throw new IllegalArgumentException("投诉列表响应过多");
            }
            ArrayList<JSONObject> objects = AppLogger.toObjectList(items);
            ArrayList tickets = new ArrayList(CollectionsKt.collectionSizeOrDefault(objects, 10));
            for (JSONObject item : objects) {
                tickets.add(ApiClient.parseTicket(item));
            }
            return new TicketPage(tickets, responsePage, responseSize, response.getBoolean("hasMore"));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
