/*
 * Stand-in for the app's server (test side only; not the real service). One HTTPS server on
 * 127.0.0.1:443 answers for every host name the app and its config use (stubs/tls/hosts maps them
 * to 127.0.0.1; stubs/tls/standin.p12 names them all). Real logic on in-memory data (Store), routes
 * added to one Router by the route classes (BootstrapRoutes, InstallationRoutes, ...).
 *
 * A test or the start command runs it in-process:
 *   StandInServer server = StandInServer.start();   // a fresh server with empty data
 *   server.setConfigVersion(2); ...                  // settings and data a test sets
 *   StandInServer.stop();
 */
package standin.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String ENTRY_HOST = "storage.example";
    /** The app's built-in fallback entry (ActivityState.entryBaseUrl), served as an API host too. */
    public static final String FALLBACK_HOST = "service.example";
    public static final String API_HOST = "api.example";
    public static final String DOWNLOAD_HOST = "downloads.example";
    public static final String CHECKOUT_HOST = "checkout.example";
    public static final String MEDIA_HOST = "media.example";
    public static final int PORT = 443;
    static final char[] TLS_PASSWORD = "standin".toCharArray();

    private static StandInServer running;

    public final Router router = new Router();
    public final Store store = new Store();
    /** Feedback and complaints: tickets, messages, and the support side's reply(...). */
    public final ComplaintRoutes complaints = new ComplaintRoutes();
    /** The entry config and lease formats, for a test that seals its own variant. */
    public BootstrapRoutes bootstrap;
    /** The catalog's data and the test-facing calls on it. */
    public CatalogRoutes catalog;
    /** Points, shares and invites: a test gives points and counts visits here. */
    public PointsRoutes points;
    /** The download base's release manifest and APK. */
    public UpdateRoutes update;
    /** Products, pay methods and payment sessions (a test marks a session paid here). */
    public PurchaseRoutes payments;
    // region player
    /** Videos, playback sessions and previews (PlayerRoutes). */
    public PlayerRoutes player;
    // endregion

    // Settings a test may change (the defaults give a direct connection).
    volatile int configVersion = 1;
    volatile String configUpdated = "2025-01-01";
    volatile List<String> apiBases = List.of("https://" + API_HOST);
    volatile String downloadBase = "https://" + DOWNLOAD_HOST;
    volatile Boolean proxyEnabled = Boolean.FALSE;
    volatile String entryOverride;
    volatile int leaseVersion = 1;
    volatile boolean leaseAvailable = true;
    volatile long proofDelaySeconds;
    volatile int installPoints;

    private HttpsServer https;
    private ExecutorService executor;

    private StandInServer() {
        BootstrapRoutes.install(this);
        InstallationRoutes.install(this);
        // region catalog
        catalog = CatalogRoutes.install(this);
        // endregion
        // region account
        AccountRoutes.install(this);
        // endregion
        // region player
        player = PlayerRoutes.install(this);
        // endregion
        // region purchase
        payments = PurchaseRoutes.install(this);
        // endregion
        // region orders
        OrdersRoutes.install(this);
        // endregion
        // region complaints
        ComplaintRoutes.install(this);
        // endregion
        // region points and share
        points = PointsRoutes.install(this);
        // endregion
        // region update
        UpdateRoutes.install(this);
        // endregion
    }

    /** Starts a fresh server (stopping one already running) and returns it. */
    public static synchronized StandInServer start() {
        stop();
        StandInServer server = new StandInServer();
        server.open();
        running = server;
        return server;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The running server. */
    public static synchronized StandInServer get() {
        if (running == null) throw new IllegalStateException("stand-in server not started");
        return running;
    }

    /** The entry config's version (the app refuses one lower than its cached copy). */
    public void setConfigVersion(int version) {
        configVersion = version;
    }

    /** The entry config's "updated" date, yyyy-MM-dd. */
    public void setConfigUpdated(String date) {
        configUpdated = date;
    }

    /** The entry config's API bases, e.g. "https://api.example" (each host must be in stubs/tls). */
    public void setApiBases(String... bases) {
        apiBases = List.of(bases);
    }

    public void setDownloadBase(String base) {
        downloadBase = base;
    }

    /** The entry config's proxyEnabled flag; null leaves the key out (the app then reads it as true). */
    public void setProxyEnabled(Boolean enabled) {
        proxyEnabled = enabled;
    }

    /** A body served at https://storage.example/app/e instead of the sealed config; null to go back. */
    public void setEntryOverride(String body) {
        entryOverride = body;
    }

    /** The version of the runtime config in each lease. */
    public void setLeaseVersion(int version) {
        leaseVersion = version;
    }

    /** Whether the lease route serves a lease (else 404, and the app goes direct). */
    public void setLeaseAvailable(boolean available) {
        leaseAvailable = available;
    }

    /** Seconds between issuing a device proof challenge and its notBefore. */
    public void setProofDelaySeconds(long seconds) {
        proofDelaySeconds = seconds;
    }

    /** Points an installation gets when it is activated (zero unless a test sets them). */
    public void setInstallPoints(int points) {
        installPoints = points;
    }

    /**
     * The installation a request's credential names (headers X-Installation-Id and
     * Authorization: Bearer <installationToken>); a missing or stale credential is a 401.
     */
    public Store.Installation requireInstallation(Router.Request request) {
        String authorization = request.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        Store.Installation installation = store.authenticate(request.header("X-Installation-Id"), token);
        if (installation == null) throw new Router.ApiError(401, "UNAUTHORIZED", "安装凭据无效", false);
        return installation;
    }

    /** Whether a host name is one of the API hosts (the config's bases and the fallback entry). */
    public boolean isApiHost(String host) {
        if (FALLBACK_HOST.equals(host)) return true;
        for (String base : apiBases) {
            if (host.equals(hostOf(base))) return true;
        }
        return false;
    }

    static String hostOf(String url) {
        String host = URI.create(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    private void open() {
        SSLContext tls = serverTls();
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ENTRY_HOST), PORT), 64);
                break;
            } catch (BindException busy) {
                // Another test JVM on this machine holds the port: wait for it, within a bound.
                if (System.currentTimeMillis() > deadline) throw new IllegalStateException("port 443 busy", busy);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        https.setExecutor(executor);
        https.createContext("/", router);
        https.start();
    }

    /**
     * The server's TLS (the JDK's own, SunJSSE) with the stand-in certificate. Under Robolectric,
     * Conscrypt is the first provider, and the JDK TLS classes' one-time static set-up fails on
     * Conscrypt's EC parameters (for the whole JVM), so that set-up runs here with Conscrypt taken
     * out of the provider list, and Conscrypt is put back after.
     */
    private static SSLContext serverTls() {
        Provider[] providers = Security.getProviders();
        int conscryptAt = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) conscryptAt = i;
        }
        if (conscryptAt >= 0) Security.removeProvider("Conscrypt");
        try (InputStream in = StandInServer.class.getResourceAsStream("/tls/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(factory.getKeyManagers(), null, null);
            // Creating an engine runs the JDK TLS classes' static set-up (named groups, schemes).
            context.createSSLEngine();
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (conscryptAt >= 0) Security.insertProviderAt(providers[conscryptAt], conscryptAt + 1);
        }
    }
}
