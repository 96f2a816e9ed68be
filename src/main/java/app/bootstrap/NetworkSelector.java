package app.bootstrap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.net.NetworkDns;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public final class NetworkSelector {
    public final ConnectivityManager connectivity;

    public NetworkSelector(Context context) {
        f2.h.e(context, "context");
        this.connectivity = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
    }

    public static w2.q_2 createBoundClient(Network network) {
        f2.h.e(network, "network");
        w2.p_2 builder = new w2.p_2();
        if (!f2.h.a(Proxy.NO_PROXY, builder.m)) {
            builder.D = null;
        }
        builder.m = Proxy.NO_PROXY;
        SocketFactory socketFactory = network.getSocketFactory();
        f2.h.d(socketFactory, "getSocketFactory(...)");
        if (socketFactory instanceof SSLSocketFactory) {
            throw new IllegalArgumentException("socketFactory instanceof SSLSocketFactory");
        }
        if (!socketFactory.equals(builder.p)) {
            builder.D = null;
        }
        builder.p = socketFactory;
        NetworkDns dns = new NetworkDns(4, network);
        if (!dns.equals(builder.l)) {
            builder.D = null;
        }
        builder.l = dns;
        builder.i_2 = false;
        builder.j = false;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.b(5, timeUnit);
        builder.c(10, timeUnit);
        builder.d(10, timeUnit);
        builder.a(15, timeUnit);
        return new w2.q_2(builder);
    }

    public final List findPhysicalNetworks() {
        Object obj;
        ConnectivityManager connectivityManager = this.connectivity;
        Network[] allNetworks = connectivityManager.getAllNetworks();
        f2.h.d(allNetworks, "getAllNetworks(...)");
        ArrayList arrayList = new ArrayList();
        for (Network network : allNetworks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                obj = network;
            } else {
                obj = null;
            }
            if (networkCapabilities != null) {
                boolean hasCapability = networkCapabilities.hasCapability(12);
                boolean hasCapability2 = networkCapabilities.hasCapability(16);
                boolean hasTransport = networkCapabilities.hasTransport(4);
                boolean physical;
                if (!networkCapabilities.hasTransport(1) && !networkCapabilities.hasTransport(0) && !networkCapabilities.hasTransport(3)) {
                    physical = false;
                } else {
                    physical = true;
                }
                if (!hasCapability || !hasCapability2 || hasTransport || !physical) {
                    obj = null;
                }
            }
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        List list = S1.j_2.l0(arrayList);
        if (!list.isEmpty()) {
            return list;
        }
        throw new IllegalStateException("没有可用的物理网络");
    }
}
