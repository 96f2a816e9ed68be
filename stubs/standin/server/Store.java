/*
 * Stand-in for the app's server (test side only): its in-memory data. The installations, and one
 * record per owner (Installation.owner()) of what it has: the videos it owns and how it got them,
 * its points and their ledger, its access to every video until a time (a day pass, a bought period)
 * and its orders. Every route reads and writes this one record (no route keeps a copy of its own).
 */
package standin.server;

import org.json.JSONObject;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    /** One registered installation of the app. */
    public static final class Installation {
        public final String id;
        public final String deviceId;
        public volatile String token;
        public volatile String clientVersion;
        public volatile String adHash;
        public volatile int registrations;
        /** The device proof key sent with the last challenge request, and that challenge. */
        public PublicKey proofKey;
        public String challengeId;
        public String challenge;
        public long notBefore;
        public long expiresAt;
        public volatile boolean activated;
        public volatile int rewardPoints;
        /** The account this installation is signed in to (a register or login sets it), or null. */
        public volatile String accountId;

        /** The key that per-user data (purchases, orders, complaints, points...) is kept under. */
        public String owner() {
            String account = accountId;
            return account != null ? "account:" + account : "installation:" + id;
        }

        Installation(String id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }
    }

    /** One order: what it bought, its payment session (or the website code it came from) and where its payment stands. */
    public static final class Order {
        public final String recordId = Crypto.randomHex(16);
        /** The payment session's id; null for an order a website code made (it has no session). */
        public final String sessionId;
        /** The checkout page's token (purchaseUrl), null without a session. */
        public final String token;
        public final String productType;
        public final String productName;
        public final int videoId;
        public final String videoTitle;
        /** Null when unknown (a website code's order). */
        public final Double amount;
        public final int channelId;
        public final long createdAt;
        /** The session's end (epoch s): a pending order after it is expired; 0 for none. */
        public final long expiresAt;
        public volatile String status;
        public volatile Long paidAt;
        /** The provider took the money, but the order is not settled yet (the manual query settles it). */
        public volatile boolean paidAtProvider;
        /** How many times the app read the session's status. */
        public volatile int statusReads;

        public Order(String sessionId, String token, String productType, String productName, int videoId, String videoTitle,
                     Double amount, int channelId, long createdAt, long expiresAt, String status) {
            this.sessionId = sessionId;
            this.token = token;
            this.productType = productType;
            this.productName = productName;
            this.videoId = videoId;
            this.videoTitle = videoTitle;
            this.amount = amount;
            this.channelId = channelId;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
            this.status = status;
        }

        public boolean paid() {
            return "paid".equals(status);
        }

        /** The session's checkout page. */
        public String purchaseUrl() {
            return "https://" + StandInServer.CHECKOUT_HOST + "/p/" + token + "?type=" + productType;
        }

        /** The status, a pending session past its end being expired. */
        public String status() {
            return "pending".equals(status) && expiresAt > 0 && now() > expiresAt ? "expired" : status;
        }
    }

    /** What one owner has. Callers lock it (synchronized) around a change or a read of several fields. */
    public static final class Owner {
        /** The videos it owns, in the order it got them, each with how ("bought", "points", "code", "granted"). */
        public final Map<Integer, String> videos = new LinkedHashMap<>();
        public int points;
        /** Newest first: {"delta", "type", "videoId", "note", "createdAt"}. */
        public final List<JSONObject> ledger = new ArrayList<>();
        /** Access to every video until this time (epoch s; a day pass, a bought period), 0 for none. */
        public long accessUntil;
        /** Oldest first. */
        public final List<Order> orders = new ArrayList<>();
        /** Points redemptions by idempotency key: the request it answered ("type:videoId:cost") and that answer. */
        final Map<String, String[]> redemptions = new HashMap<>();
        public int charges;
        public int validInstalls;

        /** Whether it may watch the video in full: it owns it, or its access runs. */
        public synchronized boolean entitled(int videoId) {
            return videos.containsKey(videoId) || accessUntil > now();
        }

        /** Gives it a video; false when it had it already. */
        public synchronized boolean grant(int videoId, String how) {
            return videos.putIfAbsent(videoId, how) == null;
        }

        /** Access to every video for that many seconds more (from now, or from the end of the access it has). */
        public synchronized void extendAccess(long seconds) {
            accessUntil = Math.max(accessUntil, now()) + seconds;
        }

        /** Points in (delta > 0) or out, with their ledger entry. */
        public synchronized void addPoints(int delta, String type, int videoId, String note) {
            points += delta;
            try {
                ledger.add(0, new JSONObject().put("delta", delta).put("type", type).put("videoId", videoId).put("note", note).put("createdAt", now()));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A paid order: its status and time, and what it bought (the video, or access for the period). */
        public synchronized void settle(Order order) {
            if (order.paid()) return;
            order.status = "paid";
            order.paidAt = now();
            Long period = PurchaseRoutes.PERIOD_SECONDS.get(order.productType);
            if (period == null) grant(order.videoId, "bought");
            else extendAccess(period);
        }

        /** Its order of that payment session, or null. */
        public synchronized Order order(String sessionId) {
            for (Order order : orders) {
                if (order.sessionId != null && order.sessionId.equals(sessionId)) return order;
            }
            return null;
        }
    }

    private final Map<String, Owner> owners = new ConcurrentHashMap<>();
    private final Map<String, Installation> installations = new ConcurrentHashMap<>();
    private final Map<String, Installation> byDevice = new ConcurrentHashMap<>();

    /**
     * Registers a device. A device already known keeps its installation id and gets a new token
     * (the old one stops working), as a re-registration through the recovery route does.
     */
    public synchronized Installation register(String deviceId, String clientVersion, String adHash) {
        Installation installation = byDevice.get(deviceId);
        if (installation == null) {
            installation = new Installation(Crypto.randomHex(16), deviceId);
            installations.put(installation.id, installation);
            byDevice.put(deviceId, installation);
        }
        installation.token = Crypto.randomToken(32);
        installation.clientVersion = clientVersion;
        installation.adHash = adHash;
        installation.registrations++;
        return installation;
    }

    /** The installation whose id and current token these are, else null. */
    public Installation authenticate(String id, String token) {
        Installation installation = id == null ? null : installations.get(id);
        if (installation == null || token == null || !java.security.MessageDigest.isEqual(
                installation.token.getBytes(java.nio.charset.StandardCharsets.US_ASCII),
                token.getBytes(java.nio.charset.StandardCharsets.US_ASCII))) {
            return null;
        }
        return installation;
    }

    public Installation installation(String id) {
        return installations.get(id);
    }

    public Installation installationOfDevice(String deviceId) {
        return byDevice.get(deviceId);
    }

    public List<Installation> installations() {
        return new ArrayList<>(installations.values());
    }

    /** The record of an owner key (Installation.owner()), made empty on first use. */
    public Owner owner(String owner) {
        return owners.computeIfAbsent(owner, key -> new Owner());
    }

    public Owner owner(Installation installation) {
        return owner(installation.owner());
    }

    public List<Owner> owners() {
        return new ArrayList<>(owners.values());
    }

    /**
     * An installation's anonymous owner joins an account (a register or a login): what it has (points
     * and ledger, videos, access, orders) goes to the account's record, and the anonymous one is left empty.
     */
    public synchronized void moveOwner(String from, String to) {
        Owner source = from.equals(to) ? null : owners.remove(from);
        if (source == null) return;
        Owner target = owner(to);
        synchronized (target) {
            synchronized (source) {
                target.points += source.points;
                target.ledger.addAll(0, source.ledger);
                source.videos.forEach(target.videos::putIfAbsent);
                target.accessUntil = Math.max(target.accessUntil, source.accessUntil);
                target.orders.addAll(source.orders);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
