/*
 * Holds the per-navigation state that the payment web view client resets on each page start, and
 * provides normalize to put URLs in a comparable form. navigationId counts navigations,
 * expectedUrl keeps the normalized URL being loaded, and pageLoaded and pendingRequest are reset
 * along with them.
 */
package app.payment;

import java.net.URI;
import java.util.Locale;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import requests.PaymentCheckRequest;
import helpers.StringFormatter;

public final class UrlNormalizer {
    public long navigationId = 0;
    public String expectedUrl;
    public boolean pageLoaded;
    public PaymentCheckRequest pendingRequest;

    // lower-cases scheme and host, drops the default port and turns an empty path into "/"
    public static String normalize(String raw) {
        Object parsed;
        String trimmed = StringsKt.trim((CharSequence) raw).toString();
        try {
            parsed = new URI(trimmed);
        } catch (Throwable th) {
            parsed = ResultKt.createFailure(th);
        }
        if (parsed instanceof Result.Failure) {
            parsed = null;
        }
        URI uri = (URI) parsed;
        // Text that does not parse, has no scheme or has no host is returned trimmed but otherwise
        // unchanged.
        if (uri == null) {
            return trimmed;
        }
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowerScheme = scheme.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
            String host = uri.getHost();
            if (host == null) {
                return trimmed;
            }
            String lowerHost = host.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
            int port = uri.getPort();
            // Only an https URL on 443 loses its port; an http URL on port 80 keeps its :80.
            String portPart = port == -1 || (port == 443 && lowerScheme.equals("https")) ? "" : StringFormatter.join(":", uri.getPort());
            String rawPath = uri.getRawPath();
            if (rawPath == null) {
                rawPath = "";
            }
            if (rawPath.length() == 0) {
                rawPath = "/";
            }
            String query;
            String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                query = "?".concat(rawQuery);
            } else {
                query = "";
            }
            // Path and query stay in raw, still-encoded form, while user info and any fragment are
            // left out of the result.
            return lowerScheme + "://" + lowerHost + portPart + rawPath + query;
        }
        return trimmed;
    }
}
