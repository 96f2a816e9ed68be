/*
 * Host stand-in (test side only): a Robolectric shadow of android.net.Network whose name lookups
 * and URL connections go to the JVM's (so the hosts file of stubs/tls applies), where Robolectric's
 * own would fail. Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

@Implements(Network.class)
public class ShadowNetworkForwarding extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }

    @Implementation
    protected InetAddress getByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        // This ignores the network; a device binds the connection to it.
        return url.openConnection();
    }
}
