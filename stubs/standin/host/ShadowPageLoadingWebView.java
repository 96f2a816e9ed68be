/*
 * Host stand-in (test side only): a Robolectric shadow of android.webkit.WebView that loads pages, which
 * Robolectric's own never does. loadUrl fetches an http(s) page with the JVM's HttpURLConnection (so the
 * hosts file and trust store of stubs/tls apply) on the next main-looper turn and calls the WebView
 * client's and chrome client's callbacks as a device's WebView would: page started, progress, a redirect
 * offered to shouldOverrideUrlLoading, an HTTP error or a load error, commit and finish. It renders and
 * runs nothing. A proxy override set through the WebView provider's proxy controller
 * (org.chromium.support_lib_glue.SupportLibReflectionUtil, the provider glue stand-in, which this shadow's
 * getWebViewClassLoader hands to androidx.webkit) sends the fetches through that HTTP proxy, except the
 * bypassed hosts. Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {
    private static final int MAX_REDIRECTS = 5;
    @RealObject private WebView view;
    private boolean destroyed;
    /** The process-wide proxy override (null: none) and the hosts it leaves out. */
    private static volatile Proxy proxyOverride;
    private static volatile List<String> proxyBypass = List.of();

    /** Where androidx.webkit looks for the provider's glue: the test class path, which holds the stand-in. */
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return ShadowPageLoadingWebView.class.getClassLoader();
    }

    /** Sets (proxyUrl "http://host:port") or clears (null) the override. */
    public static void setProxyOverride(String proxyUrl, List<String> bypass) {
        if (proxyUrl == null) {
            proxyOverride = null;
            return;
        }
        Uri proxy = Uri.parse(proxyUrl);
        proxyBypass = List.copyOf(bypass);
        proxyOverride = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()));
    }

    private static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        String host = target.getHost();
        boolean loopback = host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]");
        Proxy proxy = proxyOverride;
        if (proxy == null || proxyBypass.contains(host) || (loopback && proxyBypass.contains("<-loopback>"))) {
            return (HttpURLConnection) target.openConnection();
        }
        return (HttpURLConnection) target.openConnection(proxy);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(() -> load(url, 0));
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // The headers are not sent, unlike a device's WebView, which adds them to the request.
        new Handler(Looper.getMainLooper()).post(() -> load(url, 0));
    }

    @Implementation
    @Override
    protected void destroy() {
        destroyed = true;
        super.destroy();
    }

    private void load(String url, int redirects) {
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (destroyed || client == null || url == null || !(url.startsWith("https://") || url.startsWith("http://"))) return;
        client.onPageStarted(view, url, null);
        if (chrome != null) chrome.onProgressChanged(view, 10);
        WebResourceRequest request = request(url);
        try {
            HttpURLConnection connection = open(url);
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            try (InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (body != null) body.readAllBytes();
            }
            if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                String next = new URL(new URL(url), location).toString();
                // The redirect request says isRedirect false, where a device's says true.
                if (!client.shouldOverrideUrlLoading(view, request(next))) load(next, redirects + 1);
                return;
            }
            if (status >= 400) {
                // The response carries no headers or body and the reason "Error", not what the
                // server sent.
                client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "UTF-8", status, "Error",
                        Map.of(), new ByteArrayInputStream(new byte[0])));
            }
            client.onPageCommitVisible(view, url);
            if (chrome != null) chrome.onProgressChanged(view, 100);
        } catch (IOException unreachable) {
            // The error argument is null; a device's WebView passes a WebResourceError.
            client.onReceivedError(view, request, null);
        }
        client.onPageFinished(view, url);
    }

    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
