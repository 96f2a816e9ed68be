package urls;

import browser.ProxyTarget;
import links.UrlSanitizer;

/** The proxy screen's entry URL as a target to load, or null when the sanitizer refuses it. */
public final class ProxyTargetParser {
    private ProxyTargetParser() {
    }

    public static ProxyTarget parse(String url, boolean inPage) {
        String safe = UrlSanitizer.sanitize(url, inPage);
        // Only the sanitized URL is wrapped; the raw url never reaches ProxyTarget.
        return safe == null ? null : new ProxyTarget(safe);
    }
}
