/*
 * Starts the proxy core on the service's core thread from a lease string, decoding it, sorting its
 * nodes, reserving two loopback ports, then trying each node in order with a config built by
 * config until one starts. Failures are passed to service.onStartFailed with the generation:
 * INVALID_LEASE when decoding fails, CORE_START_FAILED when anything later fails. Success changes
 * the service's status and runState under service.lock, and only if service.generation still
 * equals this task's generation. An earlier start therefore cannot overwrite the state of a newer
 * one. The notification is shown after the lock is released.
 */
package tasks;

import app.bootstrap.LeaseCodec;
import app.bootstrap.ProxyLease;
import app.bootstrap.ProxyNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.proxy.ProxyCoreService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import proxy.connect.LocalProxyPorts;
import proxy.connect.LocalSockets;
import proxy.connect.OrderedComparator;
import proxy.connect.RankComparator;

/**
 * The core start on the service's core thread (kind 1): decodes the lease, orders its nodes
 * (weight, then id), reserves a loopback HTTP and SOCKS port, and runs the core with an Xray config
 * for the first node that starts. The result applies only while its generation is current.
 */
public final class StartCoreTask implements Runnable {
    public final ProxyCoreService service;
    public final String lease;
    /**
     * The service's generation when this start was requested; it is checked under the lock before
     * any result is applied.
     */
    public final long generation;

    public StartCoreTask(ProxyCoreService service, String lease, long generation, int kind) {
        this.service = service;
        this.lease = lease;
        this.generation = generation;
    }

    @Override
    public void run() {
        ProxyLease decoded;
        try {
            decoded = LeaseCodec.decode(lease);
        } catch (Exception error) {
            service.onStartFailed("ERROR:INVALID_LEASE", error, generation);
            return;
        }
        try {
            // A new list is sorted, so the lease's own node list keeps its order.
            List nodes = new ArrayList(decoded.nodes);
            nodes.sort(new OrderedComparator(0, new RankComparator()));
            // Built from bytes, so no name lookup takes place.
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            LocalProxyPorts ports;
            // The ports are only reserved here: they are free again when the core binds them.
            try (LocalSockets sockets = new LocalSockets(new ServerSocket(0, 1, loopback), new ServerSocket(0, 1, loopback))) {
                ports = sockets.ports;
            }
            // Holds the error of the latest failed node and is reset on success. For example, if
            // nodes one and two throw and node three starts, the loop ends with null.
            Exception last = null;
            for (Object node : nodes) {
                try {
                    service.runtime.start(config((ProxyNode) node, decoded, ports).toString());
                    last = null;
                    break;
                } catch (Exception error) {
                    last = error;
                }
            }
            if (last != null) {
                // Hands the last node's error to the outer catch, which reports it as
                // CORE_START_FAILED.
                throw last;
            }
            synchronized (service.lock) {
                // A newer start or stop has moved the generation on, so this result is dropped.
                if (service.generation.get() != generation) {
                    return;
                }
                service.status = "RUNNING";
                // runState takes the HTTP port, not the SOCKS one.
                service.runState = ports.httpPort;
            }
            service.showForegroundNotification("线路已连接");
        } catch (Exception error) {
            service.onStartFailed("ERROR:CORE_START_FAILED", error, generation);
        }
    }

    /** Xray config: HTTP and SOCKS inbounds on loopback, VLESS + REALITY (Vision) to the node. */
    static JSONObject config(ProxyNode node, ProxyLease lease, LocalProxyPorts ports) throws Exception {
        JSONArray inbounds = new JSONArray()
                .put(new JSONObject().put("tag", "http-in").put("listen", "127.0.0.1").put("port", ports.httpPort).put("protocol", "http"))
                .put(new JSONObject().put("tag", "socks-in").put("listen", "127.0.0.1").put("port", ports.socksPort).put("protocol", "socks")
                        .put("settings", new JSONObject().put("auth", "noauth").put("udp", false)));
        JSONObject user = new JSONObject().put("id", node.uuid).put("flow", node.flow).put("encryption", "none");
        JSONObject reality = new JSONObject().put("serverName", node.serverName).put("publicKey", node.publicKey)
                .put("shortId", node.shortId).put("fingerprint", node.fingerprint);
        JSONObject proxy = new JSONObject().put("tag", "proxy").put("protocol", "vless")
                .put("settings", new JSONObject().put("vnext", new JSONArray().put(new JSONObject()
                        .put("address", node.address).put("port", node.port).put("users", new JSONArray().put(user)))))
                .put("streamSettings", new JSONObject().put("network", "tcp").put("security", "reality").put("realitySettings", reality));
        // The proxy outbound comes first, so with no routing section all traffic takes it.
        JSONArray outbounds = new JSONArray().put(proxy).put(new JSONObject().put("tag", "direct").put("protocol", "freedom"));
        JSONObject config = new JSONObject().put("log", new JSONObject().put("loglevel", "warning"))
                .put("inbounds", inbounds).put("outbounds", outbounds);
        // Without routeAll only the routed domains take the node; the rest goes direct.
        if (!lease.routeAll) {
            // Rules are matched in order: the routed domains go to proxy, then all remaining tcp
            // and udp goes direct.
            config.put("routing", new JSONObject().put("rules", new JSONArray()
                    .put(new JSONObject().put("type", "field").put("domain", new JSONArray(lease.routedDomains)).put("outboundTag", "proxy"))
                    .put(new JSONObject().put("type", "field").put("network", "tcp,udp").put("outboundTag", "direct"))));
        }
        return config;
    }
}
