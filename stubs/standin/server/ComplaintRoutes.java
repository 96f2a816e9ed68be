/*
 * Stand-in for the app's server (test side only): feedback and complaints. An owner's tickets
 * (Store.Installation.owner()), each with its messages; the ticket list pages newest first, a
 * ticket's messages page newest first by a beforeMessageId cursor and come back oldest first.
 * The support staff's side is the test API: reply(ticketId, content).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class ComplaintRoutes {
    /** Messages in one page of a ticket's detail. */
    public static final int MESSAGE_PAGE = 20;
    static final int MAX_CONTENT = 2000;
    static final int MIN_FEEDBACK = 5;
    static final Pattern SESSION_ID = Pattern.compile("[a-f0-9]{32}");

    /** One ticket and its messages, oldest first. */
    public static final class Ticket {
        public final int id;
        public final String owner;
        public final String reason;
        public final String contact;
        public final Integer videoId;
        public final String sessionId;
        public final long createdAt;
        public volatile long updatedAt;
        public volatile String status = "open";
        public volatile boolean unread;
        public final List<Message> messages = new ArrayList<>();

        Ticket(int id, String owner, String reason, String contact, Integer videoId, String sessionId, long now) {
            this.id = id;
            this.owner = owner;
            this.reason = reason;
            this.contact = contact;
            this.videoId = videoId;
            this.sessionId = sessionId;
            this.createdAt = now;
            this.updatedAt = now;
        }
    }

    /** One message: "user" or "support". */
    public static final class Message {
        public final int id;
        public final String sender;
        public final String content;
        public final String screenshot;
        public final long createdAt;

        Message(int id, String sender, String content, String screenshot, long createdAt) {
            this.id = id;
            this.sender = sender;
            this.content = content;
            this.screenshot = screenshot;
            this.createdAt = createdAt;
        }
    }

    /** While set (a test's outage), the ticket list answers 503. */
    public volatile boolean listUnavailable;
    private final Map<Integer, Ticket> tickets = new ConcurrentHashMap<>();
    private int lastTicketId;
    private int lastMessageId;

    static void install(StandInServer server) {
        ComplaintRoutes complaints = server.complaints;
        Router router = server.router;
        router.add(server::isApiHost, "POST", "/v1/complaints", request -> {
            String owner = server.requireInstallation(request).owner();
            JSONObject body = request.json();
            String reason = text(body, "reason", 1, 64, "投诉原因");
            String content = text(body, "content", MIN_FEEDBACK, MAX_CONTENT, "问题描述");
            String contact = body.isNull("contact") ? null : text(body, "contact", 1, 200, "联系方式");
            Integer videoId = null;
            if (!body.isNull("videoId")) {
                videoId = body.optInt("videoId", 0);
                if (videoId <= 0) throw invalid("影片编号无效");
            }
            String sessionId = body.isNull("sessionId") ? null : body.optString("sessionId");
            if (sessionId != null && !SESSION_ID.matcher(sessionId).matches()) throw invalid("支付会话编号无效");
            Ticket ticket = complaints.open(owner, reason, content, screenshot(body), contact, videoId, sessionId);
            return Router.Response.json(201, new JSONObject().put("ticketId", ticket.id)
                    .put("status", ticket.status).put("createdAt", ticket.createdAt));
        });
        router.add(server::isApiHost, "GET", "/v1/complaints", request -> {
            String owner = server.requireInstallation(request).owner();
            if (complaints.listUnavailable) throw new Router.ApiError(503, "SERVICE_UNAVAILABLE", "反馈服务暂不可用", true);
            int page = number(request.query.get("page"), 1, Integer.MAX_VALUE, "页码无效");
            int size = number(request.query.get("size"), 1, 20, "分页大小无效");
            JSONObject list = Router.page(complaints.tickets(owner), page, size, ticket -> complaints.json(ticket));
            // This list answers its keys in its own order: page, size, items, hasMore.
            return Router.Response.json(200, new JSONObject().put("page", page).put("size", size)
                    .put("items", list.get("items")).put("hasMore", list.get("hasMore")));
        });
        router.add(server::isApiHost, "GET", "/v1/complaints/{id}", request -> {
            Ticket ticket = complaints.owned(server, request);
            String before = request.query.get("beforeMessageId");
            int cursor = before == null ? Integer.MAX_VALUE : number(before, 1, Integer.MAX_VALUE, "消息游标无效");
            synchronized (complaints) {
                List<Message> older = new ArrayList<>();
                for (Message message : ticket.messages) {
                    if (message.id < cursor) older.add(message);
                }
                List<Message> page = older.subList(Math.max(0, older.size() - MESSAGE_PAGE), older.size());
                JSONArray messages = new JSONArray();
                for (Message message : page) messages.put(json(message));
                boolean hasMore = page.size() < older.size();
                JSONObject answer = new JSONObject().put("ticket", complaints.json(ticket))
                        .put("messages", messages).put("messagesHasMore", hasMore);
                if (hasMore) answer.put("nextBeforeMessageId", page.get(0).id);
                ticket.unread = false;
                return Router.Response.json(200, answer);
            }
        });
        router.add(server::isApiHost, "POST", "/v1/complaints/{id}/messages", request -> {
            Ticket ticket = complaints.owned(server, request);
            JSONObject body = request.json();
            String content = text(body, "content", 1, MAX_CONTENT, "回复内容");
            synchronized (complaints) {
                if ("closed".equals(ticket.status)) {
                    throw new Router.ApiError(409, "COMPLAINT_CLOSED", "投诉已关闭", false);
                }
                Message message = complaints.add(ticket, "user", content, screenshot(body));
                ticket.status = "open";
                return Router.Response.json(201, new JSONObject().put("message", json(message))
                        .put("ticketStatus", ticket.status));
            }
        });
    }

    /** A support reply (test API): the ticket becomes "replied" and unread. */
    public synchronized Message reply(int ticketId, String content) {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null) throw new IllegalArgumentException("no ticket " + ticketId);
        Message message = add(ticket, "support", content, null);
        ticket.status = "replied";
        ticket.unread = true;
        return message;
    }

    /** Opens a ticket with its first message (also the test API for an owner's earlier complaints). */
    public synchronized Ticket open(String owner, String reason, String content, String screenshot, String contact,
            Integer videoId, String sessionId) {
        Ticket ticket = new Ticket(++lastTicketId, owner, reason, contact, videoId, sessionId, now());
        tickets.put(ticket.id, ticket);
        add(ticket, "user", content, screenshot);
        return ticket;
    }

    /** An owner's tickets, newest first. */
    public synchronized List<Ticket> tickets(String owner) {
        List<Ticket> own = new ArrayList<>();
        for (int id = lastTicketId; id > 0; id--) {
            Ticket ticket = tickets.get(id);
            if (ticket.owner.equals(owner)) own.add(ticket);
        }
        return own;
    }

    public Ticket ticket(int id) {
        return tickets.get(id);
    }

    private Message add(Ticket ticket, String sender, String content, String screenshot) {
        Message message = new Message(++lastMessageId, sender, content, screenshot, now());
        ticket.messages.add(message);
        ticket.updatedAt = message.createdAt;
        return message;
    }

    private Ticket owned(StandInServer server, Router.Request request) {
        String owner = server.requireInstallation(request).owner();
        int id = number(request.params.get("id"), 1, Integer.MAX_VALUE, "投诉编号无效");
        Ticket ticket = tickets.get(id);
        if (ticket == null || !ticket.owner.equals(owner)) {
            throw new Router.ApiError(404, "COMPLAINT_NOT_FOUND", "投诉不存在", false);
        }
        return ticket;
    }

    private synchronized JSONObject json(Ticket ticket) throws Exception {
        return new JSONObject().put("ticketId", ticket.id).put("reason", ticket.reason).put("status", ticket.status)
                .put("videoId", ticket.videoId == null ? JSONObject.NULL : ticket.videoId)
                .put("videoTitle", JSONObject.NULL)
                .put("sessionId", ticket.sessionId == null ? JSONObject.NULL : ticket.sessionId)
                .put("unread", ticket.unread).put("createdAt", ticket.createdAt).put("updatedAt", ticket.updatedAt);
    }

    private static JSONObject json(Message message) throws Exception {
        return new JSONObject().put("messageId", message.id).put("sender", message.sender)
                .put("content", message.content)
                .put("screenshot", message.screenshot == null ? JSONObject.NULL : message.screenshot)
                .put("createdAt", message.createdAt);
    }

    /** A string field, trimmed, of min..max characters; else a 400 naming it. */
    private static String text(JSONObject body, String key, int min, int max, String label) {
        Object value = body.opt(key);
        String text = value instanceof String ? ((String) value).trim() : "";
        if (text.length() < min) throw invalid(min > 1 ? label + "至少 " + min + " 个字" : label + "不能为空");
        if (text.length() > max) throw invalid(label + "不能超过 " + max + " 个字");
        return text;
    }

    private static String screenshot(JSONObject body) {
        return body.isNull("screenshot") ? null : body.optString("screenshot");
    }

    private static int number(String value, int min, int max, String message) {
        return Router.number(value, min, max, "INVALID_COMPLAINT", message);
    }

    private static Router.ApiError invalid(String message) {
        return new Router.ApiError(400, "INVALID_COMPLAINT", message, false);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
