/*
 * Stand-in for the app's server (test side only; not the real service or pay provider): products,
 * pay methods, payment sessions and their checks, and the plain checkout page on checkout.example.
 * A session is an order of its owner (Store.Order in Store.Owner.orders, pending until paid); a paid
 * one gives the owner what it bought (the video, or access for a period) in the same record.
 * Payment always answers unpaid: only a test's own call (markPaid) marks a session paid.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseRoutes {
    /** How long a session's checkout page stays open, in seconds. */
    public static final long SESSION_SECONDS = 1800;
    static final Map<String, Long> PERIOD_SECONDS = Map.of("hour", 3600L, "day", 86_400L, "week", 604_800L,
            "month", 2_592_000L, "year", 31_536_000L);

    /** A product the paywall offers. */
    public record Product(String type, String name, double price) {
    }

    private final StandInServer server;
    public final List<Product> products = new ArrayList<>(List.of(
            new Product("single", "单片购买", 9.9), new Product("day", "日卡", 19.9), new Product("month", "月卡", 39.9)));
    /** Pay methods: channel id to name. */
    public final Map<Integer, String> channels = new LinkedHashMap<>();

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
            Store.Order session = routes.owned(request).order(request.params.get("id"));
            session.statusReads++;
            return Router.Response.json(200, statusJson(session));
        });
        // The manual order query: a payment the provider took (a test's payAtProvider) is settled now, reported as reconciled.
        router.add(server::isApiHost, "POST", "/v1/payments/sessions/{id}/check", request -> {
            Store.Owner owner = routes.owned(request);
            synchronized (owner) {
                Store.Order session = owner.order(request.params.get("id"));
                boolean reconciled = session.paidAtProvider && !session.paid();
                if (reconciled) owner.settle(session);
                return Router.Response.json(200, statusJson(session).put("checkedAt", Store.now()).put("reconciled", reconciled));
            }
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
        if (product(type) == null) throw new Router.ApiError(400, "INVALID_PRODUCT", "商品不存在", false);
        if (!channels.containsKey(channelId)) throw new Router.ApiError(400, "INVALID_CHANNEL", "支付方式不可用", false);
        if (videoId < 0 || ("single".equals(type) && videoId == 0)) {
            throw new Router.ApiError(400, "INVALID_VIDEO", "影片无效", false);
        }
        if ("single".equals(type) && server.store.owner(installation).entitled(videoId)) {
            throw new Router.ApiError(409, "ALREADY_OWNED", "已购买该影片", false);
        }
        Store.Order session = open(installation.owner(), videoId, type, channelId);
        return Router.Response.json(201, new JSONObject().put("sessionId", session.sessionId)
                .put("purchaseUrl", session.purchaseUrl()).put("expiresAt", session.expiresAt));
    }

    /** Opens a session, a pending order of the owner (the route above, after its checks; a test may call it too). */
    public Store.Order open(String owner, int videoId, String type, int channelId) {
        Product product = product(type);
        PlayerRoutes.Video video = server.player.find(videoId);
        String title = video == null ? null : video.title;
        long now = Store.now();
        Store.Order session = new Store.Order(Crypto.randomHex(16), Crypto.randomToken(32), type,
                "single".equals(type) ? title : product.name(), videoId, title, product.price(), channelId, now, now + SESSION_SECONDS, "pending");
        Store.Owner record = server.store.owner(owner);
        synchronized (record) {
            record.orders.add(session);
        }
        return session;
    }

    private Product product(String type) {
        return products.stream().filter(p -> p.type().equals(type)).findFirst().orElse(null);
    }

    /** The caller's owner record, when the session the path names is one of its orders; else 404. */
    private Store.Owner owned(Router.Request request) {
        Store.Owner owner = server.store.owner(server.requireInstallation(request));
        if (owner.order(request.params.get("id")) == null) {
            throw new Router.ApiError(404, "SESSION_NOT_FOUND", "支付会话不存在", false);
        }
        return owner;
    }

    private static JSONObject statusJson(Store.Order session) throws Exception {
        return new JSONObject().put("sessionId", session.sessionId).put("status", session.status())
                .put("paid", session.paid()).put("productType", session.productType).put("videoId", session.videoId)
                .put("paidAt", session.paidAt == null ? JSONObject.NULL : session.paidAt);
    }

    private Router.Response checkoutPage(String token) {
        Store.Order session = sessions().stream().filter(s -> token.equals(s.token)).findFirst().orElse(null);
        if (session == null) throw new Router.ApiError(404, "NOT_FOUND", "收银台不存在", false);
        String state = switch (session.status()) {
            case "paid" -> "已支付";
            case "expired" -> "已过期";
            default -> "待支付";
        };
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<h1>收银台</h1><p>" + product(session.productType).name() + " ¥" + session.amount + "</p><p>订单状态：" + state + "</p>"
                + "<p>支付方式：" + channels.get(session.channelId) + "</p></body></html>";
        return Router.Response.text(200, "text/html; charset=utf-8", html);
    }

    /** A test's call: the pay provider reports the session paid, and its owner gets what it bought. */
    public void markPaid(String sessionId) {
        for (Store.Owner owner : server.store.owners()) {
            Store.Order session = owner.order(sessionId);
            if (session != null) {
                owner.settle(session);
                return;
            }
        }
        throw new IllegalArgumentException("unknown session " + sessionId);
    }

    /** Every owner's orders that have a payment session. */
    public List<Store.Order> sessions() {
        List<Store.Order> sessions = new ArrayList<>();
        for (Store.Owner owner : server.store.owners()) {
            synchronized (owner) {
                for (Store.Order order : owner.orders) {
                    if (order.sessionId != null) sessions.add(order);
                }
            }
        }
        return sessions;
    }
}
