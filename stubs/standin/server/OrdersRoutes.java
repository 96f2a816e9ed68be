/*
 * Stand-in for the app's server (test side only): the order history, the purchased videos, website
 * purchase codes, all read from and written to the owner's record (Store.Owner: its orders, the
 * videos it owns, its access until a time). A payment session (PurchaseRoutes) is one of these
 * orders. A website code is valid only when a test created it (createCode), and only once; it
 * gives its videos and an order for each.
 */
package standin.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class OrdersRoutes {
    static final Pattern WEB_CODE = Pattern.compile("[A-Z0-9]{6,16}");
    static final int MAX_PAGE_SIZE = 20;
    static final Map<String, String> PERIOD_NAMES = Map.of("hour", "小时卡", "day", "天卡", "week", "周卡", "month", "月卡", "year", "年卡");

    /** A website purchase code: the videos it gives, whether it was used. */
    static final class Code {
        final int[] videoIds;
        boolean used;

        Code(int[] videoIds) {
            this.videoIds = videoIds;
        }
    }

    private static volatile OrdersRoutes installed;

    private final StandInServer server;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private long lastCreatedAt = Store.now() - 86_400;

    private OrdersRoutes(StandInServer server) {
        this.server = server;
    }

    /** The orders part of the running server. */
    public static OrdersRoutes get() {
        return installed;
    }

    /**
     * A new order of the installation's owner with a payment session of its own (no checkout expiry), its payment
     * in the given status ("pending", "paid", ...); a paid one gives the owner what it bought.
     */
    public synchronized Store.Order addOrder(Store.Installation installation, String productType, int videoId, String videoTitle,
                                             double amount, String status) {
        Store.Order order = new Store.Order(Crypto.randomHex(16), Crypto.randomToken(32), productType,
                "single".equals(productType) ? videoTitle : PERIOD_NAMES.get(productType), videoId, videoTitle, amount, 1,
                ++lastCreatedAt, 0, "paid".equals(status) ? "pending" : status);
        Store.Owner owner = server.store.owner(installation);
        synchronized (owner) {
            owner.orders.add(order);
            if ("paid".equals(status)) owner.settle(order);
        }
        return order;
    }

    /** Marks an order's payment as taken by the provider; the order is settled when it is looked up. */
    public void payAtProvider(Store.Order order) {
        order.paidAtProvider = true;
    }

    /** A website purchase code giving the videos of the ids given. */
    public void createCode(String code, int... videoIds) {
        codes.put(code, new Code(videoIds));
    }

    static void install(StandInServer server) {
        OrdersRoutes routes = new OrdersRoutes(server);
        installed = routes;
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/orders", request -> {
            Store.Owner owner = server.store.owner(server.requireInstallation(request));
            int page = number(request, "page", 1);
            int size = number(request, "size", MAX_PAGE_SIZE);
            List<Store.Order> orders;
            synchronized (owner) {
                orders = new ArrayList<>(owner.orders);
            }
            Collections.reverse(orders);
            return Router.Response.json(200, Router.page(orders, page, size, OrdersRoutes::orderJson));
        });
        router.add(server::isApiHost, "GET", "/v1/purchases/videos", request -> {
            Store.Owner owner = server.store.owner(server.requireInstallation(request));
            int page = number(request, "page", 1);
            int size = number(request, "size", MAX_PAGE_SIZE);
            List<PlayerRoutes.Video> videos = new ArrayList<>();
            long accessUntil;
            synchronized (owner) {
                for (int id : owner.videos.keySet()) {
                    PlayerRoutes.Video video = server.player.find(id);
                    if (video != null) videos.add(video);
                }
                accessUntil = owner.accessUntil;
            }
            Collections.reverse(videos);
            // A shuffled list keeps one order across its pages: page 1 picks it and names it in the cursor.
            String cursor = null;
            if ("1".equals(request.query.get("shuffle"))) {
                cursor = page == 1 ? "s" + new Random().nextInt(1_000_000) : request.query.get("cursor");
                if (cursor == null || !cursor.matches("s\\d{1,6}")) {
                    throw new Router.ApiError(400, "INVALID_CURSOR", "列表已过期，请刷新", false);
                }
                Collections.shuffle(videos, new Random(Long.parseLong(cursor.substring(1))));
            }
            JSONObject answer = Router.page(videos, page, size, PlayerRoutes::videoJson);
            return Router.Response.json(200, answer.put("accessUntil", accessUntil > Store.now() ? accessUntil : JSONObject.NULL)
                    .put("nextCursor", answer.getBoolean("hasMore") && cursor != null ? cursor : JSONObject.NULL));
        });
        router.add(server::isApiHost, "POST", "/v1/account/web-code", request -> {
            Store.Installation installation = server.requireInstallation(request);
            String value = request.json().optString("code", "");
            if (!WEB_CODE.matcher(value).matches()) {
                throw new Router.ApiError(400, "INVALID_WEB_CODE", "网站购买口令格式不正确", false);
            }
            boolean changed = false;
            synchronized (routes) {
                Code code = routes.codes.get(value);
                if (code == null) throw new Router.ApiError(404, "WEB_CODE_NOT_FOUND", "网站购买口令无效，请核对后重试", false);
                if (code.used) throw new Router.ApiError(409, "WEB_CODE_USED", "该网站购买口令已被使用", false);
                code.used = true;
                Store.Owner owner = server.store.owner(installation);
                synchronized (owner) {
                    for (int id : code.videoIds) {
                        PlayerRoutes.Video video = server.player.find(id);
                        String title = video == null ? null : video.title;
                        Store.Order order = new Store.Order(null, null, "single", title, id, title, null, 0, Store.now(), 0, "paid");
                        order.paidAt = order.createdAt;
                        owner.orders.add(order);
                        changed |= owner.grant(id, "code");
                    }
                }
            }
            return Router.Response.json(200, AccountRoutes.get().accountJson(server, installation, false, false, changed));
        });
    }

    /** An order as the order history answers it (OrderPageLoader's fields). */
    static JSONObject orderJson(Store.Order order) throws Exception {
        String status = order.status();
        boolean session = order.sessionId != null;
        return new JSONObject().put("recordId", order.recordId).put("sessionId", session ? order.sessionId : JSONObject.NULL)
                .put("productType", order.productType).put("productName", order.productName == null ? JSONObject.NULL : order.productName)
                .put("videoId", order.videoId).put("videoTitle", order.videoTitle == null ? JSONObject.NULL : order.videoTitle)
                .put("amount", order.amount == null ? JSONObject.NULL : order.amount).put("status", status).put("paid", order.paid())
                .put("createdAt", order.createdAt).put("paidAt", order.paidAt == null ? JSONObject.NULL : order.paidAt)
                .put("canManualCheck", session && "pending".equals(status)).put("canSessionComplaint", session);
    }

    /** A positive page or size number of the query (size at most 20); anything else is a 400. */
    private static int number(Router.Request request, String name, int fallback) {
        return Router.number(request.query.getOrDefault(name, String.valueOf(fallback)), 1,
                "size".equals(name) ? MAX_PAGE_SIZE : 100_000, "INVALID_PAGE", "分页参数无效");
    }
}
