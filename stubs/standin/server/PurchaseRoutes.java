/*
 * Stand-in for the app's server (test side only; not the real service or pay provider): products,
 * pay methods, payment sessions and their checks, the plain checkout page on checkout.example, and
 * what a paid session grants (a video, or access for a period), kept per Installation.owner().
 * Payment always answers unpaid: only a test's own call (markPaid) marks a session paid.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchaseRoutes {
    /** How long a session's checkout page stays open, in seconds. */
    public static final long SESSION_SECONDS = 1800;
    static final Map<String, Long> PERIOD_SECONDS = Map.of("hour", 3600L, "day", 86_400L, "week", 604_800L,
            "month", 2_592_000L, "year", 31_536_000L);

    /** A product the paywall offers. */
    public record Product(String type, String name, double price) {
    }

    /** One payment session. */
    public static final class Session {
        public final String id;
        public final String owner;
        public final String token;
        public final int videoId;
        public final String productType;
        public final int channelId;
        public final long expiresAt;
        public volatile boolean paid;
        public volatile Long paidAt;
        /** How many times the app read the session's status. */
        public volatile int statusReads;

        Session(String id, String owner, String token, int videoId, String productType, int channelId, long expiresAt) {
            this.id = id;
            this.owner = owner;
            this.token = token;
            this.videoId = videoId;
            this.productType = productType;
            this.channelId = channelId;
            this.expiresAt = expiresAt;
        }

        public String status() {
            return paid ? "paid" : now() > expiresAt ? "expired" : "pending";
        }
    }

    private final StandInServer server;
    public final List<Product> products = new ArrayList<>(List.of(
            new Product("single", "单片购买", 9.9), new Product("day", "日卡", 19.9), new Product("month", "月卡", 39.9)));
    /** Pay methods: channel id to name. */
    public final Map<Integer, String> channels = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<Integer>> ownedVideos = new ConcurrentHashMap<>();
    private final Map<String, Long> accessUntil = new ConcurrentHashMap<>();

    private PurchaseRoutes(StandInServer server) {
        this.server = server;
        channels.put(1, "支付宝");
        channels.put(2, "微信支付");
    }

    static PurchaseRoutes install(StandInServer server) {
        PurchaseRoutes routes = new PurchaseRoutes(server);
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/payments/products", request -> {
            server.requireInstallation(request);
            JSONArray list = new JSONArray();
            for (Product product : routes.products) {
                list.put(new JSONObject().put("type", product.type()).put("name", product.name()).put("price", product.price()));
            }
            return Router.Response.json(200, new JSONObject().put("products", list));
        });
        router.add(server::isApiHost, "GET", "/v1/payments/channels", request -> {
            server.requireInstallation(request);
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> channel : routes.channels.entrySet()) {
                list.put(new JSONObject().put("channelId", (int) channel.getKey()).put("name", channel.getValue()));
            }
            return Router.Response.json(200, new JSONObject().put("channels", list));
        });
        router.add(server::isApiHost, "POST", "/v1/payments/sessions", request -> routes.create(request));
        router.add(server::isApiHost, "GET", "/v1/payments/sessions/{id}", request -> {
            Session session = routes.owned(request);
            session.statusReads++;
            return Router.Response.json(200, new JSONObject().put("sessionId", session.id).put("status", session.status())
                    .put("paid", session.paid).put("productType", session.productType).put("videoId", session.videoId)
                    .put("paidAt", session.paidAt == null ? JSONObject.NULL : session.paidAt));
        });
        router.add(server::isApiHost, "POST", "/v1/payments/sessions/{id}/check", request -> {
            // The orders part's own orders (the order history's sessions) are looked up there.
            String id = request.params.get("id");
            if (!routes.sessions.containsKey(id)) return OrdersRoutes.get().check(server.requireInstallation(request).owner(), id);
            Session session = routes.owned(request);
            return Router.Response.json(200, new JSONObject().put("sessionId", session.id).put("status", session.status())
                    .put("productType", session.productType).put("videoId", session.videoId).put("paid", session.paid)
                    .put("paidAt", session.paidAt == null ? JSONObject.NULL : session.paidAt)
                    .put("checkedAt", now()).put("reconciled", false));
        });
        router.add(StandInServer.CHECKOUT_HOST, "GET", "/p/{token}", request -> routes.checkoutPage(request.params.get("token")));
        return routes;
    }

    private Router.Response create(Router.Request request) throws Exception {
        Store.Installation installation = server.requireInstallation(request);
        JSONObject body = request.json();
        int videoId = body.optInt("videoId", -1);
        String type = body.isNull("productType") ? "single" : body.optString("productType", "single");
        int channelId = body.optInt("channelId", 0);
        Product product = products.stream().filter(p -> p.type().equals(type)).findFirst().orElse(null);
        if (product == null) throw new Router.ApiError(400, "INVALID_PRODUCT", "商品不存在", false);
        if (!channels.containsKey(channelId)) throw new Router.ApiError(400, "INVALID_CHANNEL", "支付方式不可用", false);
        if (videoId < 0 || ("single".equals(type) && videoId == 0)) {
            throw new Router.ApiError(400, "INVALID_VIDEO", "影片无效", false);
        }
        if ("single".equals(type) && ownsVideo(installation.owner(), videoId)) {
            throw new Router.ApiError(409, "ALREADY_OWNED", "已购买该影片", false);
        }
        Session session = new Session(Crypto.randomHex(16), installation.owner(), Crypto.randomToken(32), videoId, type,
                channelId, now() + SESSION_SECONDS);
        sessions.put(session.id, session);
        return Router.Response.json(201, new JSONObject().put("sessionId", session.id)
                .put("purchaseUrl", "https://" + StandInServer.CHECKOUT_HOST + "/p/" + session.token + "?type=" + type)
                .put("expiresAt", session.expiresAt));
    }

    /** The session the path names, if it is the caller's; else 404. */
    private Session owned(Router.Request request) {
        Store.Installation installation = server.requireInstallation(request);
        Session session = sessions.get(request.params.get("id"));
        if (session == null || !session.owner.equals(installation.owner())) {
            throw new Router.ApiError(404, "SESSION_NOT_FOUND", "支付会话不存在", false);
        }
        return session;
    }

    private Router.Response checkoutPage(String token) {
        Session session = sessions.values().stream().filter(s -> s.token.equals(token)).findFirst().orElse(null);
        if (session == null) throw new Router.ApiError(404, "NOT_FOUND", "收银台不存在", false);
        Product product = products.stream().filter(p -> p.type().equals(session.productType)).findFirst().orElseThrow();
        String state = switch (session.status()) {
            case "paid" -> "已支付";
            case "expired" -> "已过期";
            default -> "待支付";
        };
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<h1>收银台</h1><p>" + product.name() + " ¥" + product.price() + "</p><p>订单状态：" + state + "</p>"
                + "<p>支付方式：" + channels.get(session.channelId) + "</p></body></html>";
        return Router.Response.text(200, "text/html; charset=utf-8", html);
    }

    /** A test's call: the pay provider reports the session paid, and what it bought is granted. */
    public synchronized void markPaid(String sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null) throw new IllegalArgumentException("unknown session " + sessionId);
        if (session.paid) return;
        long now = now();
        session.paid = true;
        session.paidAt = now;
        Long period = PERIOD_SECONDS.get(session.productType);
        if (period == null) {
            ownedVideos.computeIfAbsent(session.owner, o -> ConcurrentHashMap.newKeySet()).add(session.videoId);
        } else {
            accessUntil.merge(session.owner, now + period, (old, added) -> Math.max(old, now) + period);
        }
    }

    public Session session(String sessionId) {
        return sessions.get(sessionId);
    }

    public List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** Whether the owner may watch the video in full: bought alone, or within a bought period. */
    public boolean ownsVideo(String owner, int videoId) {
        Set<Integer> videos = ownedVideos.get(owner);
        Long until = accessUntil.get(owner);
        return (videos != null && videos.contains(videoId)) || (until != null && until > now());
    }

    /** The end of the owner's bought access period (epoch seconds), or null. */
    public Long accessUntil(String owner) {
        return accessUntil.get(owner);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
