/*
 * Loads one page of a complaint ticket's message history and returns it as a ComplaintPage. invoke
 * and create copy the three fields into a fresh instance bound to a completion, and invokeSuspend
 * does all the work without suspending. It picks the cursor, builds the GET URL, calls the API and
 * then checks the reply before parsing it. A malformed or inconsistent reply ends in an exception,
 * rethrown unchecked, so a caller never receives a partial page.
 */
package app.purchase;

import java.util.ArrayList;

import app.bootstrap.ApiClient;
import app.bootstrap.ComplaintPage;
import app.bootstrap.ComplaintTicket;
import app.bootstrap2.RuntimeState;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

/**
 * Coroutine body that loads one page of a complaint ticket's messages; firstPage omits the cursor,
 * later pages send activity.olderMessagesCursor as beforeMessageId.
 */
public final class ComplaintDetailLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Supplies userState, which holds the API client, and, for later pages, olderMessagesCursor.
     */
    public final MainActivity activity;
    public final ComplaintTicket ticket;
    /**
     * When true, no cursor is sent, so the request asks for the newest page.
     */
    public final boolean firstPage;

    public ComplaintDetailLoader(MainActivity activity, ComplaintTicket ticket, boolean firstPage, Continuation continuation) {
        // Arity 2 matches the two Function2 arguments, a scope and a completion.
        super(2, continuation);
        this.activity = activity;
        this.ticket = ticket;
        this.firstPage = firstPage;
    }

    /** The form MessageHistoryLoadTask builds before running it with load(). */
    public ComplaintDetailLoader(MainActivity activity, ComplaintTicket ticket, boolean firstPage) {
        this(activity, ticket, firstPage, null);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Runs a fresh copy made by create, passing Unit as a successful result so throwOnFailure
        // lets the body proceed.
        return ((ComplaintDetailLoader) create(coroutineScope, (Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ComplaintDetailLoader(this.activity, this.ticket, this.firstPage, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failed result handed in is rethrown before any request is made.
            kotlin.ResultKt.throwOnFailure(result);
            MainActivity activity = this.activity;
            RuntimeState state = activity.userState;
            Integer nextCursor = null;
            // An unset userState throws an UninitializedPropertyAccessException naming "state"
            // before any network work.
            if (state == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            int ticketId = this.ticket.ticketId;
            Number cursor;
            if (this.firstPage) {
                cursor = null;
            } else {
                // Read when the body runs, so the cursor is whatever the activity holds at that
                // moment.
                cursor = activity.olderMessagesCursor;
            }
            ApiClient api = state.api;
            // Ticket ids must be positive; for example, id 0 fails here before the URL is built.
            if (ticketId <= 0) {
                throw new IllegalArgumentException("投诉编号无效");
            }
            okhttp3.HttpUrl.Builder urlBuilder = api.buildUrl("/v1/complaints/" + ticketId).newBuilder();
            // Only a non-null cursor adds the parameter, and it must be positive: cursor 57 yields
            // ?beforeMessageId=57, while 0 or -3 throws.
            if (cursor != null) {
                int intValue = cursor.intValue();
                if (intValue <= 0) {
                    throw new IllegalArgumentException("投诉消息游标无效");
                }
                urlBuilder.addQueryParameter("beforeMessageId", String.valueOf(intValue));
            }
            // Only status 200 is accepted.
            JSONObject response = api.executeRequest(urlBuilder.build(), "GET", null, true, kotlin.collections.SetsKt.setOf(200), null);
            JSONObject ticketJson = response.getJSONObject("ticket");
            ComplaintTicket loadedTicket = ApiClient.parseTicket(ticketJson);
            // A reply describing a different ticket is refused rather than shown under the
            // requested one.
            if (loadedTicket.ticketId != ticketId) {
                throw new IllegalArgumentException("投诉编号不一致");
            }
            JSONArray messages = response.getJSONArray("messages");
            // At most 200 messages per page: exactly 200 passes, 201 throws.
            if (messages.length() > 200) {
                throw new IllegalArgumentException("投诉消息过多");
            }
            boolean hasMore = response.getBoolean("messagesHasMore");
            // A missing key or a JSON null leaves nextCursor null; a present value must be
            // positive.
            if (response.has("nextBeforeMessageId") && !response.isNull("nextBeforeMessageId")) {
                int next = response.getInt("nextBeforeMessageId");
                nextCursor = next;
                if (next <= 0) {
                    throw new IllegalArgumentException("投诉消息下一页游标无效");
                }
            }
            // A further page is announced exactly when a next cursor is present
            if (hasMore != (nextCursor != null)) {
                // For example, messagesHasMore true with no cursor, or false with cursor 42, both
                // end here.
                throw new IllegalArgumentException("投诉消息分页响应无效");
            }
            // Each array element is handled as a JSONObject and parsed in array order, so message
            // order follows the server's order.
            ArrayList messageObjects = app.bootstrap.AppLogger.toObjectList(messages);
            // Capacity comes from the list size, with 10 used only when the size is unknown.
            ArrayList parsedMessages = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(messageObjects, 10));
            for (JSONObject item : (ArrayList<JSONObject>) messageObjects) {
                parsedMessages.add(ApiClient.parseMessage(item));
            }
            // The page carries the ticket parsed from the reply, not the one passed in.
            return new ComplaintPage(loadedTicket, parsedMessages, hasMore, nextCursor);
        } catch (Throwable thrown) {
            // Any throwable, including a JSONException from a missing key, reaches the caller
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At runtime the original object is thrown as is; the RuntimeException return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
