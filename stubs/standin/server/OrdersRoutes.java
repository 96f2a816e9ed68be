/*
 * Stand-in for the app's server (test side only): orders, purchased videos, website purchase codes
 * and the order lookup. Each owner (Store.Installation.owner()) has its orders and what it owns
 * (videos, and access until a time). An order's payment stays unpaid unless a test marks it paid at
 * the provider (payAtProvider); the lookup then settles it. A website code is valid only when a
 * test created it (createCode), and only once.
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

    /** A video as the lists answer it. */
    public static final class Video {
        public final int id;
        public final String title;

        Video(int id, String title) {
            this.id = id;
            this.title = title;
        }

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("title", title)
                    .put("cover", "https://" + StandInServer.MEDIA_HOST + "/covers/" + id + ".png")
                    .put("duration", "00:10:00").put("seconds", 600).put("hits", 0);
        }
    }

    /** One order: what it bought, its payment session and where that payment stands. */
    public static final class Order {
        public final String recordId = Crypto.randomHex(16);
        public final String sessionId = Crypto.randomHex(16);
        public final String productType;
        public final String productName;
        public final Video video;
        public final double amount;
        public final long createdAt;
        public volatile String status;
        public volatile Long paidAt;
        /** The provider took the money, but the order is not settled yet (the lookup settles it). */
        public volatile boolean paidAtProvider;

        Order(String productType, String productName, Video video, double amount, String status, long createdAt) {
            this.productType = productType;
            this.productName = productName;
            this.video = video;
            this.amount = amount;
            this.status = status;
            this.createdAt = createdAt;
        }

        JSONObject json() throws Exception {
            boolean paid = "paid".equals(status);
            return new JSONObject().put("recordId", recordId).put("sessionId", sessionId)
                    .put("productType", productType).put("productName", productName)
                    .put("videoId", video == null ? 0 : video.id).put("videoTitle", video == null ? JSONObject.NULL : video.title)
                    .put("amount", amount).put("status", status).put("paid", paid)
                    .put("createdAt", createdAt).put("paidAt", paidAt == null ? JSONObject.NULL : paidAt)
                    .put("canManualCheck", "pending".equals(status)).put("canSessionComplaint", true);
        }
    }

    /** What an owner has bought: videos (the latest first) and access to everything until a time. */
    static final class Owned {
        final List<Video> videos = new ArrayList<>();
        Long accessUntil;
    }

    /** A website purchase code and what it grants. */
    static final class Code {
        final List<Video> videos;
        final long accessSeconds;
        boolean used;

        Code(List<Video> videos, long accessSeconds) {
            this.videos = videos;
            this.accessSeconds = accessSeconds;
        }
    }

    private static volatile OrdersRoutes installed;

    private final Map<String, List<Order>> orders = new ConcurrentHashMap<>();
    private final Map<String, Owned> owned = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private long lastCreatedAt = System.currentTimeMillis() / 1000 - 86_400;

    /** The orders part of the running server. */
    public static OrdersRoutes get() {
        return installed;
    }

    /** A new order of the installation's owner, its payment in the given status ("pending", "paid", ...). */
    public synchronized Order addOrder(Store.Installation installation, String productType, int videoId, String videoTitle,
                                       double amount, String status) {
        Video video = videoId > 0 ? new Video(videoId, videoTitle) : null;
        Order order = new Order(productType, "single".equals(productType) ? videoTitle : PERIOD_NAMES.get(productType), video, amount,
                status, ++lastCreatedAt);
        if ("paid".equals(status)) settle(installation.owner(), order);
        orders.computeIfAbsent(installation.owner(), k -> Collections.synchronizedList(new ArrayList<>())).add(order);
        return order;
    }

    /** Marks an order's payment as taken by the provider; the order is settled when it is looked up. */
    public void payAtProvider(Order order) {
        order.paidAtProvider = true;
    }

    /** Gives the installation's owner a video, as a purchase elsewhere would. */
    public synchronized void grantVideo(Store.Installation installation, int videoId, String title) {
        grant(installation.owner(), new Video(videoId, title));
    }

    /** Gives the installation's owner access to everything until a time (epoch seconds). */
    public synchronized void setAccessUntil(Store.Installation installation, long epochSeconds) {
        owned(installation.owner()).accessUntil = epochSeconds;
    }

    /** A website purchase code granting one video each of the ids given (titled "影片 <id>"). */
    public synchronized void createCode(String code, int... videoIds) {
        List<Video> videos = new ArrayList<>();
        for (int id : videoIds) videos.add(new Video(id, "影片 " + id));
        codes.put(code, new Code(videos, 0));
    }

    /** The videos the installation's owner has. */
    public synchronized List<Video> ownedVideos(Store.Installation installation) {
        return new ArrayList<>(owned(installation.owner()).videos);
    }

    static void install(StandInServer server) {
        OrdersRoutes routes = new OrdersRoutes();
        installed = routes;
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/orders", request -> {
            String owner = server.requireInstallation(request).owner();
            int page = number(request, "page", 1);
            int size = number(request, "size", MAX_PAGE_SIZE);
            return Router.Response.json(200, Router.page(routes.ordersOf(owner), page, size, Order::json));
        });
        router.add(server::isApiHost, "GET", "/v1/purchases/videos", request -> {
            String owner = server.requireInstallation(request).owner();
            int page = number(request, "page", 1);
            int size = number(request, "size", MAX_PAGE_SIZE);
            List<Video> videos;
            Long accessUntil;
            synchronized (routes) {
                Owned mine = routes.owned(owner);
                videos = new ArrayList<>(mine.videos);
                Collections.reverse(videos);
                long now = System.currentTimeMillis() / 1000;
                accessUntil = mine.accessUntil != null && mine.accessUntil > now ? mine.accessUntil : null;
            }
            // A shuffled list keeps one order across its pages: page 1 picks it and names it in the cursor.
            String cursor = null;
            if ("1".equals(request.query.get("shuffle"))) {
                cursor = page == 1 ? "s" + new Random().nextInt(1_000_000) : request.query.get("cursor");
                if (cursor == null || !cursor.matches("s\\d{1,6}")) {
                    throw new Router.ApiError(400, "INVALID_CURSOR", "列表已过期，请刷新", false);
                }
                Collections.shuffle(videos, new Random(Long.parseLong(cursor.substring(1))));
            }
            JSONObject answer = Router.page(videos, page, size, Video::json);
            return Router.Response.json(200, answer.put("accessUntil", accessUntil == null ? JSONObject.NULL : accessUntil)
                    .put("nextCursor", answer.getBoolean("hasMore") && cursor != null ? cursor : JSONObject.NULL));
        });
        router.add(server::isApiHost, "POST", "/v1/account/web-code", request -> {
            Store.Installation installation = server.requireInstallation(request);
            String value = request.json().optString("code", "");
            if (!WEB_CODE.matcher(value).matches()) {
                throw new Router.ApiError(400, "INVALID_WEB_CODE", "网站购买口令格式不正确", false);
            }
            synchronized (routes) {
                Code code = routes.codes.get(value);
                if (code == null) throw new Router.ApiError(404, "WEB_CODE_NOT_FOUND", "网站购买口令无效，请核对后重试", false);
                if (code.used) throw new Router.ApiError(409, "WEB_CODE_USED", "该网站购买口令已被使用", false);
                code.used = true;
                boolean changed = false;
                for (Video video : code.videos) changed |= routes.grant(installation.owner(), video);
                return Router.Response.json(200, routes.account(installation, changed));
            }
        });
        // POST /v1/payments/sessions/{id}/check is PurchaseRoutes' route: it hands the sessions of these orders to check().
    }

    /**
     * The check of an order's payment session (POST /v1/payments/sessions/{id}/check, the manual order query): a
     * payment the provider took (payAtProvider) is settled now and reported as reconciled.
     */
    synchronized Router.Response check(String owner, String sessionId) throws Exception {
        Order order = null;
        for (Order candidate : ordersOf(owner)) {
            if (candidate.sessionId.equals(sessionId)) order = candidate;
        }
        if (order == null) throw new Router.ApiError(404, "ORDER_NOT_FOUND", "订单不存在", false);
        boolean reconciled = order.paidAtProvider && !"paid".equals(order.status);
        if (reconciled) settle(owner, order);
        return Router.Response.json(200, new JSONObject().put("sessionId", order.sessionId).put("status", order.status)
                .put("paid", "paid".equals(order.status)).put("productType", order.productType)
                .put("videoId", order.video == null ? 0 : order.video.id)
                .put("paidAt", order.paidAt == null ? JSONObject.NULL : order.paidAt)
                .put("checkedAt", System.currentTimeMillis() / 1000).put("reconciled", reconciled));
    }

    /** An owner's orders, the latest first. */
    private List<Order> ordersOf(String owner) {
        List<Order> list = new ArrayList<>(orders.getOrDefault(owner, Collections.emptyList()));
        Collections.reverse(list);
        return list;
    }

    private Owned owned(String owner) {
        return owned.computeIfAbsent(owner, k -> new Owned());
    }

    /** Gives a video to an owner; false when it already had it. */
    private boolean grant(String owner, Video video) {
        List<Video> videos = owned(owner).videos;
        for (Video have : videos) {
            if (have.id == video.id) return false;
        }
        videos.add(video);
        return true;
    }

    /** A paid order: its status and time, and what it bought (a video, or access for the period). */
    private void settle(String owner, Order order) {
        long now = System.currentTimeMillis() / 1000;
        order.status = "paid";
        order.paidAt = now;
        if (order.video != null) {
            grant(owner, order.video);
        } else {
            Owned mine = owned(owner);
            long from = mine.accessUntil != null && mine.accessUntil > now ? mine.accessUntil : now;
            mine.accessUntil = from + periodSeconds(order.productType);
        }
    }

    static long periodSeconds(String productType) {
        switch (productType) {
            case "hour": return 3_600;
            case "day": return 86_400;
            case "week": return 7 * 86_400;
            case "month": return 30 * 86_400;
            default: return 365 * 86_400;
        }
    }

    /** The installation's account as the app's DsAccountUpdate reads it (its own anonymous one before a login). */
    private JSONObject account(Store.Installation installation, boolean changed) throws Exception {
        Owned mine = owned(installation.owner());
        String accountId = installation.accountId;
        return new JSONObject().put("accountId", accountId != null ? accountId : installation.id)
                .put("userNo", String.valueOf(100_000_000 + Long.parseLong(installation.id.substring(0, 7), 16) % 900_000_000))
                .put("phoneMasked", JSONObject.NULL).put("registered", accountId != null).put("phoneVerified", false)
                .put("points", installation.points).put("accessUntil", mine.accessUntil == null ? JSONObject.NULL : mine.accessUntil)
                .put("accessPackageName", JSONObject.NULL).put("accessPermanent", false).put("accessSource", JSONObject.NULL)
                .put("webCodeLinked", true).put("ownedVideoCount", mine.videos.size()).put("registrationBonus", 0)
                .put("bonusAppliedToVideo", false).put("installationId", installation.id).put("installationTokenRotated", false)
                .put("merged", false).put("entitlementsChanged", changed);
    }

    /** A positive page or size number of the query (size at most 20); anything else is a 400. */
    private static int number(Router.Request request, String name, int fallback) {
        return Router.number(request.query.getOrDefault(name, String.valueOf(fallback)), 1,
                "size".equals(name) ? MAX_PAGE_SIZE : 100_000, "INVALID_PAGE", "分页参数无效");
    }
}
