/*
 * Value pair of the local HTTP and SOCKS listening ports, compared and hashed on both fields
 * together.
 */
package proxy.connect;

public final class LocalProxyPorts {
    public final int httpPort;
    public final int socksPort;

    public LocalProxyPorts(int http, int socks) {
        httpPort = http;
        socksPort = socks;
    }

    @Override
    public boolean equals(Object o) {
        // Identity returns true at once; otherwise both ports must match.
        if (this != o) {
            if (o instanceof LocalProxyPorts) {
                LocalProxyPorts other = (LocalProxyPorts) o;
                if (this.httpPort == other.httpPort && this.socksPort == other.socksPort) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Example: http=8080, socks=1080 gives 8080*31+1080 = 251560.
        return Integer.hashCode(this.httpPort) * 31 + Integer.hashCode(this.socksPort);
    }

    @Override
    public String toString() {
        return "LocalProxyPorts(http=" + this.httpPort + ", socks=" + this.socksPort + ")";
    }
}
