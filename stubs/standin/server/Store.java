/*
 * Stand-in for the app's server (test side only): its in-memory data. Later issues add their
 * records here (accounts, catalog, orders, payments...) next to the installations.
 */
package standin.server;

import java.security.PublicKey;
import java.util.ArrayList;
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
        public volatile int points;
        /** The account this installation is signed in to (issue 7 sets it), or null. */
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
}
