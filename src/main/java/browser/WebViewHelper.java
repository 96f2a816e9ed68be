package browser;

import android.webkit.WebView;

import web.WebViewSettingsHelper;

/** The proxy page's WebView set-up: the same settings as the checkout page's (web.WebViewSettingsHelper). */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static void attach(WebView webView) {
        // Keeps this page in step with the checkout page. Change the settings there.
        WebViewSettingsHelper.configure(webView);
    }
}
