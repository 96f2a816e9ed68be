/*
 * Host stand-in (test side only): a Robolectric shadow of ConnectivityManager that, like a device,
 * calls a newly registered network callback for each network that meets its request (onAvailable,
 * onCapabilitiesChanged, onLinkPropertiesChanged), on the callback's handler or the main looper, unless it is
 * unregistered by then.
 * Robolectric's own only stores the callback. Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class ShadowConnectivityCallbacks extends ShadowConnectivityManager {
    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        // Only networks present at registration are reported; unlike on a device, later changes
        // and losses never reach the callback.
        for (Network network : getAllNetworks()) {
            NetworkCapabilities caps = getNetworkCapabilities(network);
            if (caps == null || !request.canBeSatisfiedBy(caps)) continue;
            LinkProperties link = getLinkProperties(network);
            target.post(() -> {
                if (!getNetworkCallbacks().contains(callback)) return;
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, caps);
                callback.onLinkPropertiesChanged(network, link != null ? link : new LinkProperties());
            });
        }
    }
}
