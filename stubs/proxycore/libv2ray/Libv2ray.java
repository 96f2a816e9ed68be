/*
 * Stand-in for the proxy core library (libv2ray, a gomobile build of Xray), which no registry
 * serves: its entry points. The core it makes (V2RayPoint) runs a local HTTP and SOCKS proxy on
 * loopback that connects directly; it never contacts the lease's nodes.
 */
package libv2ray;

public final class Libv2ray {
    static volatile String envPath;

    private Libv2ray() {
    }

    /** Records the core's asset directory (the stand-in reads no assets). */
    public static void initV2Env(String path, String key) {
        envPath = path;
    }

    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet support, boolean asyncDns) {
        return new V2RayPoint(support);
    }
}
