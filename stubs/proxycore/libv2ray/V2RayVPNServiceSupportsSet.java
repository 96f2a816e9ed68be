/*
 * Stand-in for the proxy core library's (libv2ray) callback interface, as the app implements it
 * (proxy/connect/NoopVpnServiceSupport). Go ints are Java longs.
 */
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long setup(String conf);

    long prepare();

    long shutdown();

    boolean protect(long fd);

    long onEmitStatus(long code, String message);
}
