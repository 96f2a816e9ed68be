package app.bootstrap;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public abstract class LocalProxy {
    public static final InetAddress loopback;

    static {
        try {
            // getByAddress uses the four bytes exactly as given and does no lookup. Its checked
            // exception is rethrown unchecked through sneakyThrow.
            loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static okhttp3.OkHttpClient createProxyClient(int port) {
        // Ports 1 to 65535 are accepted. Port 0 or 65536 falls through to the
        // IllegalArgumentException.
        if (1 <= port && port < 65536) {
            InetSocketAddress proxyAddress = new InetSocketAddress(loopback, port);
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
            // OkHttp's proxy() and dns() setters reset the builder's route database themselves.
            builder.proxy(proxy);
            builder.dns(HostOnlyDns.INSTANCE);
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            builder.retryOnConnectionFailure(false);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.connectTimeout(8, timeUnit);
            builder.readTimeout(20, timeUnit);
            builder.writeTimeout(15, timeUnit);
            builder.callTimeout(30, timeUnit);
            return builder.build();
        }
        throw new IllegalArgumentException("本地代理端口无效");
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable, checked or not, is thrown without a
     * throws clause. The RuntimeException return type only lets callers write throw
     * sneakyThrow(th); the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
