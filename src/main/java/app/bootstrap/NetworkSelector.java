/*
 * Finds the device's validated, non-VPN Wi-Fi, cellular or Ethernet networks, and builds OkHttp
 * clients whose sockets and name lookups are tied to one such network. findPhysicalNetworks reads
 * the ConnectivityManager stored at construction and returns the usable networks in the order
 * Android reports them. createBoundClient takes one of those networks and uses no instance state.
 * Nothing caches the list, so each call reflects the networks present at that moment.
 */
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

import kotlin.collections.CollectionsKt;
import okhttp3.OkHttpClient;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkSelector {
    public final ConnectivityManager connectivity;

    public NetworkSelector(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.connectivity = context.getSystemService(ConnectivityManager.class);
    }

    /**
     * Makes direct connections only. NO_PROXY ignores the system proxy settings, and the network's
     * own socket factory makes each socket go out over that network instead of the default route.
     */
    public static OkHttpClient createBoundClient(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.proxy(Proxy.NO_PROXY);
        SocketFactory socketFactory = network.getSocketFactory();
        Intrinsics.checkNotNullExpressionValue(socketFactory, "getSocketFactory(...)");
        // OkHttp layers TLS on top of the plain sockets this factory creates, so an SSL factory is
        // refused here before it reaches the builder.
        if (socketFactory instanceof SSLSocketFactory) {
            throw new IllegalArgumentException("socketFactory instanceof SSLSocketFactory");
        }
        builder.socketFactory(socketFactory);
        // Host lookups go through NetworkDns with this same network, so name resolution uses the
        // network that carries the traffic.
        NetworkDns dns = new NetworkDns(4, network);
        builder.dns(dns);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        // These limits are shorter than the loopback proxy client's: 5 s to connect, 10 s each for
        // read and write, and 15 s for a whole call.
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(5, timeUnit);
        builder.readTimeout(10, timeUnit);
        builder.writeTimeout(10, timeUnit);
        builder.callTimeout(15, timeUnit);
        // Equivalent to builder.build().
        return new OkHttpClient(builder);
    }

    public final List<Network> findPhysicalNetworks() {
        Object candidate;
        ConnectivityManager connectivityManager = this.connectivity;
        Network[] allNetworks = connectivityManager.getAllNetworks();
        Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
        ArrayList arrayList = new ArrayList();
        // A network whose capabilities come back null keeps candidate at null and is dropped. This
        // can happen, for example, when the network disappeared after getAllNetworks.
        for (Network network : allNetworks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                candidate = network;
            } else {
                candidate = null;
            }
            if (networkCapabilities != null) {
                boolean internet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                boolean vpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                boolean physical;
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    physical = false;
                } else {
                    physical = true;
                }
                // All four tests must pass. A VPN running over Wi-Fi reports both TRANSPORT_VPN
                // and TRANSPORT_WIFI and is still excluded. A network with only
                // TRANSPORT_BLUETOOTH fails the transport test.
                if (!internet || !validated || vpn || !physical) {
                    candidate = null;
                }
            }
            if (candidate != null) {
                arrayList.add(candidate);
            }
        }
        // Copies the matches into a read-only list. An empty result raises IllegalStateException
        // instead of returning an empty list, so a caller that gets a list always has at least one
        // network.
        List physicalNetworks = CollectionsKt.toList(arrayList);
        if (!physicalNetworks.isEmpty()) {
            return physicalNetworks;
        }
        throw new IllegalStateException("没有可用的物理网络");
    }
}
