/*
 * Checks a proxy lease against the clock and fixed rules, and turns it into a flat JSON object and
 * back. The object holds a nodes array of per-node objects and a routedDomains array of strings.
 * encode writes each field under the key that decode reads it back by, so the two must change
 * together. decode ends by calling validate, so a decoded lease has passed the same checks as one
 * about to be sent.
 */
package app.bootstrap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The lease as it crosses to the proxy core service: validate before use, encode to JSON for the
 * service's start call, decode (and validate again) on the service side.
 */
public final class LeaseCodec {
    private LeaseCodec() {
    }

    /** Refuses a lease the core can't use: expired, a bad probe URL, or not 1 to 5 usable nodes. */
    public static void validate(ProxyLease lease) {
        // expiresAt is in epoch seconds and the millisecond clock is truncated to seconds, so a
        // lease expiring in the current second is already refused: at 1,700,000,000,500 ms, an
        // expiresAt of 1,700,000,000 fails.
        if (lease.expiresAt <= System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException("线路租约已过期");
        }
        // Only the scheme prefix and the path suffix are checked, so any https URL ending in
        // /health/204 passes.
        if (!lease.probeUrl.startsWith("https://") || !lease.probeUrl.endsWith("/health/204")) {
            throw new IllegalArgumentException("探测地址无效");
        }
        // The null test comes first so a missing list gives IllegalArgumentException rather than
        // NullPointerException.
        if (lease.nodes == null || lease.nodes.isEmpty() || lease.nodes.size() > 5) {
            throw new IllegalArgumentException("运行配置必须包含 1 到 5 个节点");
        }
        for (Object item : lease.nodes) {
            // The list is untyped, so an element that is not a ProxyNode throws ClassCastException
            // here.
            ProxyNode node = (ProxyNode) item;
            if (node.port < 1 || node.port > 65535 || !"xtls-rprx-vision".equals(node.flow)) {
                throw new IllegalArgumentException("节点无效");
            }
        }
    }

    public static String encode(ProxyLease lease) throws JSONException {
        JSONArray nodes = new JSONArray();
        for (Object item : lease.nodes) {
            ProxyNode node = (ProxyNode) item;
            nodes.put(new JSONObject().put("id", node.id).put("name", node.name).put("address", node.address)
                    .put("port", node.port).put("uuid", node.uuid).put("serverName", node.serverName)
                    .put("publicKey", node.publicKey).put("shortId", node.shortId).put("fingerprint", node.fingerprint)
                    .put("flow", node.flow).put("weight", node.weight));
        }
        return new JSONObject().put("version", lease.version).put("issuedAt", lease.issuedAt)
                .put("expiresAt", lease.expiresAt).put("probeUrl", lease.probeUrl).put("nodes", nodes)
                .put("routeAll", lease.routeAll).put("routedDomains", new JSONArray(lease.routedDomains))
                .toString();
    }

    public static ProxyLease decode(String encoded) throws JSONException {
        JSONObject json = new JSONObject(encoded);
        JSONArray array = json.getJSONArray("nodes");
        ArrayList nodes = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.getJSONObject(i);
            // getString and getInt throw JSONException when a key is missing or has the wrong
            // type.
            nodes.add(new ProxyNode(node.getString("id"), node.getString("name"), node.getString("address"),
                    node.getInt("port"), node.getString("uuid"), node.getString("serverName"),
                    node.getString("publicKey"), node.getString("shortId"), node.getString("fingerprint"),
                    node.getString("flow"), node.getInt("weight")));
        }
        JSONArray domains = json.getJSONArray("routedDomains");
        List routedDomains = new ArrayList(domains.length());
        for (int i = 0; i < domains.length(); i++) {
            routedDomains.add(domains.getString(i));
        }
        ProxyLease lease = new ProxyLease(json.getInt("version"), json.getLong("issuedAt"), json.getLong("expiresAt"),
                json.getString("probeUrl"), nodes, json.getBoolean("routeAll"), routedDomains);
        // A well-formed but expired or invalid lease fails here with IllegalArgumentException, not
        // JSONException.
        validate(lease);
        return lease;
    }
}
