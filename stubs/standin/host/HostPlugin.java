/*
 * Host stand-in (test side only): the device's part that Robolectric lacks, set up before each
 * test and before the Application exists (listed in META-INF/services). It adds the
 * AndroidKeyStore stand-in, sets up a validated Wi-Fi network, sets Settings.Secure.ANDROID_ID and
 * clears the WebView's proxy override.
 */
package standin.host;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Provider;
import java.security.Security;

public final class HostPlugin implements TestEnvironmentLifecyclePlugin {
    /** The device's ANDROID_ID (not the well-known emulator value the app refuses). */
    public static final String ANDROID_ID = "5f3a9c1e7b2d4a60";

    @Override
    public void onSetupApplicationState() {
        // The provider is kept across tests only while it is this class loader's own.
        Provider present = Security.getProvider(AndroidKeyStoreStandIn.NAME);
        if (present != null && present.getClass() != AndroidKeyStoreStandIn.class) {
            Security.removeProvider(AndroidKeyStoreStandIn.NAME);
            present = null;
        }
        if (present == null) Security.addProvider(new AndroidKeyStoreStandIn());
        AndroidKeyStoreStandIn.ENTRIES.clear();

        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);

        // One validated Wi-Fi network (netId 1), the active one, as a device on Wi-Fi has.
        ShadowConnectivityManager connectivity = new ShadowConnectivityManager();
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities.Builder caps = new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_FOREGROUND}) {
            caps.addCapability(capability);
        }
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(1), caps.build());

        // No proxy override outlives the test that set it (custom shadows get no resetter call).
        ShadowPageLoadingWebView.setProxyOverride(null, null);
    }
}
