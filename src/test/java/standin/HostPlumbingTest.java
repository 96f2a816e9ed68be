/*
 * StandInServer starts before each test and stops after it, so the server runs only while a test
 * does. The test fetches the same HTTPS URL twice. The first fetch uses a default OkHttp client,
 * and the second uses one whose sockets and DNS lookups go through the active Network. Both
 * fetches must answer 200 with a body that begins KBP1.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.Network;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The host plumbing: names, trust store and network shadows reach the stand-in server over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class HostPlumbingTest {
    @Before
    public void startServer() {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void entryConfigReachedDirectlyAndThroughTheNetwork() throws Exception {
        // try-with-resources closes each Response and its body, which frees the connection before
        // the next call.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("https://storage.example/app/e").build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().startsWith("KBP1."));
        }
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        // Binding socket creation and name lookup to the Network checks that ConnectivityManager
        // under Robolectric supplies an active network whose factory and resolver reach the same
        // host.
        OkHttpClient bound = new OkHttpClient.Builder()
                .socketFactory(network.getSocketFactory())
                .dns(host -> java.util.Arrays.asList(network.getAllByName(host)))
                .build();
        try (Response response = bound.newCall(new Request.Builder().url("https://storage.example/app/e").build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().startsWith("KBP1."));
        }
    }
}
