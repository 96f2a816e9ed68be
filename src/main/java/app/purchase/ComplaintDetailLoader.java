package app.purchase;

import java.util.ArrayList;

import app.bootstrap.ApiClient;
import app.bootstrap.ComplaintPage;
import app.bootstrap.ComplaintTicket;
import app.bootstrap2.RuntimeState;
import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

/**
 * Coroutine body that loads one page of a complaint ticket's messages; firstPage omits the cursor,
 * later pages send activity.lastErrorCode as beforeMessageId.
 */
public final class ComplaintDetailLoader extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final ComplaintTicket ticket;
    public final boolean firstPage;

    public ComplaintDetailLoader(MainActivity activity, ComplaintTicket ticket, boolean z, V1.d_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.ticket = ticket;
        this.firstPage = z;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        o2.q_2 completion = (o2.q_2) obj;
        return ((ComplaintDetailLoader) h((V1.d_2) obj2, completion)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 obj, Object obj2) {
        return new ComplaintDetailLoader(this.activity, this.ticket, this.firstPage, obj);
    }

    @Override
    public final Object j(Object result) {
        try {
            d0.f_2.R0(result);
            MainActivity activity = this.activity;
            RuntimeState state = activity.userState;
            Integer nextCursor = null;
            if (state == null) {
                f2.h.i("state");
                throw null;
            }
            int ticketId = this.ticket.id;
            Number cursor;
            if (this.firstPage) {
                cursor = null;
            } else {
                cursor = activity.lastErrorCode;
            }
            ApiClient api = state.api;
            // A non-positive ticket id is rejected before any request is built.
            if (ticketId <= 0) {
                throw new IllegalArgumentException("投诉编号无效");
            }
            w2.l_2 urlBuilder = api.urlFor("/v1/complaints/" + ticketId).f();
            if (cursor != null) {
                int intValue = cursor.intValue();
                // A cursor of zero or less is rejected, so an unset cursor must be null, never 0.
                if (intValue <= 0) {
                    throw new IllegalArgumentException("投诉消息游标无效");
                }
                urlBuilder.a("beforeMessageId", String.valueOf(intValue));
            }
            JSONObject response = api.request(urlBuilder.b(), "GET", null, true, d0.f_2.N0(200), null);
            JSONObject ticketJson = response.getJSONObject("ticket");
            ComplaintTicket loadedTicket = ApiClient.parseTicket(ticketJson);
            // The server's ticket must have the requested id, so a mismatched response is never
            // shown as this ticket.
            if (loadedTicket.id != ticketId) {
                throw new IllegalArgumentException("投诉编号不一致");
            }
            JSONArray messages = response.getJSONArray("messages");
            // More than 200 messages in one page is treated as an invalid response.
            if (messages.length() > 200) {
                throw new IllegalArgumentException("投诉消息过多");
            }
            boolean hasMore = response.getBoolean("messagesHasMore");
            if (response.has("nextBeforeMessageId") && !response.isNull("nextBeforeMessageId")) {
                int next = response.getInt("nextBeforeMessageId");
                nextCursor = next;
                // A present but non-positive next cursor is rejected, with the same rule as the
                // request cursor.
                if (next <= 0) {
                    throw new IllegalArgumentException("投诉消息下一页游标无效");
                }
            }
            // A further page is announced exactly when a next cursor is present
            if (hasMore != (nextCursor != null)) {
                throw new IllegalArgumentException("投诉消息分页响应无效");
            }
            ArrayList list = d0.f_2.f(messages);
            ArrayList list1 = new ArrayList<>(S1.l_2.j0(list));
            for (JSONObject item : (ArrayList<JSONObject>) list) {
                list1.add(ApiClient.parseMessage(item));
            }
            return new ComplaintPage(loadedTicket, list1, hasMore, nextCursor);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
