/*
 * Stand-in for the app's server (test side only): points, shares and invites. The points are the
 * owner's record's (Store.Owner: zero until a test's own call gives some, grantPoints or visits
 * counted on a share; the install reward), with its ledger; a redemption unlocks a video or gives a
 * day pass there, and keeps its answer by idempotency key, so that a retried request with the same
 * key is answered again without a second charge.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class PointsRoutes {
    static final Pattern IDEMPOTENCY_KEY = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    static final long SHARE_SECONDS = 7 * 86400;
    static final long DAY_PASS_SECONDS = 86400;

    /** One share link of a video by one owner. */
    public static final class ShareRecord {
        public final String id;
        public final String owner;
        public final int videoId;
        public final long expiresAt;
        public int visitors;
        public int awardedPoints;

        ShareRecord(String id, String owner, int videoId, long expiresAt) {
            this.id = id;
            this.owner = owner;
            this.videoId = videoId;
            this.expiresAt = expiresAt;
        }
    }

    private final StandInServer server;
    private final Map<String, ShareRecord> shares = new ConcurrentHashMap<>();
    private volatile int dayPassPoints = 10;
    private volatile int clickThreshold = 3;

    private PointsRoutes(StandInServer server) {
        this.server = server;
    }

    static PointsRoutes install(StandInServer server) {
        PointsRoutes points = new PointsRoutes(server);
        Router router = server.router;
        router.add(server::isApiHost, "POST", "/v1/shares", request -> {
            Store.Installation installation = server.requireInstallation(request);
            int videoId = request.json().optInt("videoId", 0);
            if (videoId <= 0) throw new Router.ApiError(400, "INVALID_VIDEO", "影片编号无效", false);
            return Router.Response.json(201, points.shareJson(points.shareOf(installation.owner(), videoId), request.host));
        });
        router.add(server::isApiHost, "GET", "/v1/shares/{shareId}", request -> {
            Store.Installation installation = server.requireInstallation(request);
            ShareRecord share = points.shares.get(request.params.get("shareId"));
            if (share == null || !share.owner.equals(installation.owner())) {
                throw new Router.ApiError(404, "SHARE_NOT_FOUND", "分享不存在", false);
            }
            return Router.Response.json(200, points.shareJson(share, request.host));
        });
        // The app config: the preview length, the share and points rules and the route (AppConfigLoader).
        router.add(server::isApiHost, "GET", "/v1/app/config", request -> {
            server.requireInstallation(request);
            return Router.Response.json(200, new JSONObject().put("version", server.configVersion)
                    .put("previewSeconds", PlayerRoutes.DEFAULT_PREVIEW_SECONDS).put("paywallMode", "preview")
                    .put("shareUnlockEnabled", true).put("clickThreshold", points.clickThreshold).put("clickTaskHours", 24)
                    .put("installPoints", server.installPoints).put("registrationPoints", 0)
                    .put("dayPassPoints", points.dayPassPoints).put("shareTitle", "分享").put("proxyMode", "auto"));
        });
        router.add(server::isApiHost, "GET", "/v1/points", request -> {
            Store.Installation installation = server.requireInstallation(request);
            Store.Owner owner = server.store.owner(installation);
            synchronized (owner) {
                int visitors = 0;
                for (ShareRecord share : points.shares.values()) {
                    if (share.owner.equals(installation.owner())) visitors += share.visitors;
                }
                return Router.Response.json(200, new JSONObject().put("points", owner.points)
                        .put("validVisitors", visitors).put("validInstalls", owner.validInstalls)
                        .put("ledger", new JSONArray(owner.ledger)).put("dayPassPoints", points.dayPassPoints));
            }
        });
        router.add(server::isApiHost, "POST", "/v1/points/redeem-video", request -> {
            JSONObject body = request.json();
            return points.redeem(server.requireInstallation(request), "single", body.optInt("videoId", 0), body);
        });
        router.add(server::isApiHost, "POST", "/v1/points/redeem-day", request ->
                points.redeem(server.requireInstallation(request), "day", 0, request.json()));
        return points;
    }

    private Router.Response redeem(Store.Installation installation, String type, int videoId, JSONObject body) throws Exception {
        String key = body.optString("idempotencyKey", "");
        int expectedCost = body.optInt("expectedCost", 0);
        if (!IDEMPOTENCY_KEY.matcher(key).matches()) {
            throw new Router.ApiError(400, "INVALID_IDEMPOTENCY_KEY", "幂等键无效", false);
        }
        if ("single".equals(type) && videoId <= 0) throw new Router.ApiError(400, "INVALID_VIDEO", "影片编号无效", false);
        Store.Owner owner = server.store.owner(installation);
        synchronized (owner) {
            String asked = type + ":" + videoId + ":" + expectedCost;
            String[] earlier = owner.redemptions.get(key);
            if (earlier != null) {
                if (!earlier[0].equals(asked)) {
                    throw new Router.ApiError(409, "IDEMPOTENCY_KEY_REUSED", "幂等键已用于其他兑换", false);
                }
                return Router.Response.json(200, new JSONObject(earlier[1]).put("replayed", true));
            }
            int price = "single".equals(type) ? 1 : dayPassPoints;
            if (expectedCost != price) throw new Router.ApiError(409, "PRICE_CHANGED", "兑换积分已变化，请刷新", false);
            if ("single".equals(type) && owner.videos.containsKey(videoId)) {
                throw new Router.ApiError(409, "ALREADY_OWNED", "已拥有该影片", false);
            }
            if (owner.points < price) throw new Router.ApiError(409, "INSUFFICIENT_POINTS", "积分不足，可分享好友赚积分", false);
            owner.addPoints(-price, "redeem_" + type, "single".equals(type) ? videoId : 0, "single".equals(type) ? "兑换影片" : "兑换全站一天");
            owner.charges++;
            JSONObject answer = new JSONObject().put("type", type).put("spentPoints", price).put("replayed", false);
            if ("single".equals(type)) {
                owner.grant(videoId, "points");
                answer.put("videoId", videoId).put("accessUntil", JSONObject.NULL);
            } else {
                owner.extendAccess(DAY_PASS_SECONDS);
                answer.put("videoId", JSONObject.NULL).put("accessUntil", owner.accessUntil);
            }
            answer.put("points", owner.points);
            owner.redemptions.put(key, new String[]{asked, answer.toString()});
            return Router.Response.json(200, answer);
        }
    }

    private synchronized ShareRecord shareOf(String owner, int videoId) {
        long now = System.currentTimeMillis() / 1000;
        for (ShareRecord share : shares.values()) {
            if (share.owner.equals(owner) && share.videoId == videoId && share.expiresAt > now) return share;
        }
        ShareRecord share = new ShareRecord(Crypto.randomToken(16), owner, videoId, now + SHARE_SECONDS);
        shares.put(share.id, share);
        return share;
    }

    private JSONObject shareJson(ShareRecord share, String host) throws Exception {
        // Unlocked for free: with points, or in a day pass (a bought video is not: the app would tell it was unlocked for free).
        Store.Owner owner = server.store.owner(share.owner);
        boolean unlocked;
        synchronized (owner) {
            unlocked = "points".equals(owner.videos.get(share.videoId)) || owner.accessUntil > Store.now();
        }
        return new JSONObject().put("shareId", share.id).put("videoId", share.videoId)
                .put("shareUrl", "https://" + host + "/s/" + share.id)
                .put("validVisitors", share.visitors).put("awardedPoints", share.awardedPoints)
                .put("clickThreshold", clickThreshold)
                .put("clicksToNextPoint", clickThreshold - share.visitors % clickThreshold)
                .put("currentVideoUnlocked", unlocked).put("expiresAt", share.expiresAt)
                .put("shareTitle", "好片分享").put("shareText", "邀请你一起看影片 #" + share.videoId);
    }

    // The test-facing API.

    /** Gives an owner points (the only way an account gets points besides visits a test counts). */
    public void grantPoints(String owner, int points) throws Exception {
        server.store.owner(owner).addPoints(points, "grant", 0, "测试赠送");
    }

    /** One valid visitor of a share link: every clickThreshold visitors give its owner 1 point. */
    public void visit(String shareId) throws Exception {
        ShareRecord share = shares.get(shareId);
        if (share == null) throw new IllegalArgumentException("no share " + shareId);
        Store.Owner owner = server.store.owner(share.owner);
        synchronized (owner) {
            share.visitors++;
            if (share.visitors % clickThreshold == 0) {
                share.awardedPoints++;
                owner.addPoints(1, "share", share.videoId, "分享访问奖励");
            }
        }
    }

    /** An installation invited through a share link: one more valid install for its owner. */
    public void install(String shareId) {
        ShareRecord share = shares.get(shareId);
        if (share == null) throw new IllegalArgumentException("no share " + shareId);
        Store.Owner owner = server.store.owner(share.owner);
        synchronized (owner) {
            owner.validInstalls++;
        }
    }

    public void setDayPassPoints(int points) {
        dayPassPoints = points;
    }

    public void setClickThreshold(int visitors) {
        clickThreshold = visitors;
    }
}
