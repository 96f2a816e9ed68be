package app.bootstrap;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public abstract class LocalProxy {
    public static final InetAddress loopback;

    static {
        try {
            loopback = InetAddress.getByAddress(new byte[]{});
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static w2.q_2 createProxyClient(int i) {
        if (1 <= i && i < 65536) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(loopback, i);
            w2.p_2 builder = new w2.p_2();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
            if (!f2.h.a(proxy, builder.m)) {
                builder.D = null;
            }
            builder.m = proxy;
            HostOnlyDns hostOnlyDns = HostOnlyDns.INSTANCE;
            if (!hostOnlyDns.equals(builder.l)) {
                builder.D = null;
            }
            builder.l = hostOnlyDns;
            builder.i_2 = false;
            builder.j = false;
            builder.f = false;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.b(8, timeUnit);
            builder.c(20, timeUnit);
            builder.d(15, timeUnit);
            builder.a(30, timeUnit);
            return new w2.q_2(builder);
        }
        throw new IllegalArgumentException("本地代理端口无效");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
