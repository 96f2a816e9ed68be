package core;

import libv2ray.Libv2ray;
import libv2ray.V2RayPoint;
import proxy.connect.NoopVpnServiceSupport;

/**
 * The proxy core of ProxyCoreService: one libv2ray point at a time, in proxy-only mode (no VPN).
 * The constructor makes no core call; the service sets up the core's environment after it.
 */
public final class CoreRuntime {
    public final boolean preferIPv6;
    /**
     * Null while no core runs. It is only touched inside the synchronized methods.
     */
    private V2RayPoint point;

    /** kind is the tag the service passes (21). */
    public CoreRuntime(int kind, boolean preferIPv6) {
        this.preferIPv6 = preferIPv6;
    }

    /** Stops any running core, then runs one with this Xray config; throws if it does not run. */
    public synchronized void start(String configJson) throws Exception {
        // Stopping first keeps at most one core running, and a failed start then leaves none.
        stop();
        V2RayPoint started = Libv2ray.newV2RayPoint(NoopVpnServiceSupport.INSTANCE, false);
        started.setConfigureFileContent(configJson);
        started.runLoop(preferIPv6);
        // A point that did not run is never stored, so later stop() calls ignore it.
        if (!started.getIsRunning()) {
            throw new IllegalStateException("proxy core did not start");
        }
        point = started;
    }

    public synchronized void stop() {
        V2RayPoint running = point;
        // Cleared before stopLoop, so a throwing stop still leaves no stale point behind.
        point = null;
        if (running != null) {
            running.stopLoop();
        }
    }
}
