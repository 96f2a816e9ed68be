package links;

import kotlin.text.StringsKt;
import proxy.ProxyRules;

/**
 * Checks a URL for the proxy screen: trimmed, at most 8192 characters, matching ProxyRules.urlPattern.
 * An in-page navigation (inPage) may also go to about:blank. Answers the URL to load, or null.
 */
public final class UrlSanitizer {
    private UrlSanitizer() {
    }

    public static String sanitize(String url, boolean inPage) {
        if (url == null) return null;
        // The URL is trimmed before the length test, so surrounding whitespace never counts toward
        // the 8192 limit.
        String trimmed = StringsKt.trim((CharSequence) url).toString();
        if (trimmed.isEmpty() || trimmed.length() > 8192) return null;
        // about:blank skips the pattern only for an in-page navigation. Otherwise it has to match
        // urlPattern like any URL.
        if (inPage && trimmed.equals("about:blank")) return trimmed;
        return ProxyRules.urlPattern.matches(trimmed) ? trimmed : null;
    }
}
