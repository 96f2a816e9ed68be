package web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView settings for the checkout and proxy pages: script and DOM storage on (checkout
 * pages need them), no file or content access, no mixed content, no windows opened by script.
 */
public final class WebViewSettingsHelper {
    private WebViewSettingsHelper() {
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URLs stay off, so pages cannot read local files or providers.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // HTTP subresources are blocked on HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // With multiple windows off, target=_blank links load in this view instead of opening a
        // new window.
        settings.setSupportMultipleWindows(false);
    }
}
