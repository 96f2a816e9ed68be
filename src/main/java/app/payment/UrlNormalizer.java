package app.payment;

import java.net.URI;
import java.util.Locale;

import paymentcheck.PaymentCheckRequest;
import util.StringFormatter;

/**
 * Holds the per-navigation state, identified by navigationId, and provides the URL canonicaliser.
 */
public final class UrlNormalizer {
    public long navigationId = 0;
    public String url;
    public boolean loading;
    public PaymentCheckRequest state;

    // lower-cases scheme and host, drops the default port and turns an empty path into "/"
    public static String normalize(String str) {
        Object parsed;
        String trimmed = m2.h.X(str).toString();
        try {
            parsed = new URI(trimmed);
        } catch (Throwable th) {
            parsed = d0.f_2.R(th);
        }
        if (parsed instanceof R1.d_2) {
            parsed = null;
        }
        URI uri = (URI) parsed;
        if (uri == null) {
            // Unparseable input is returned trimmed, not rejected.
            return trimmed;
        }
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            f2.h.d(locale, "ROOT");
            String lowerScheme = scheme.toLowerCase(locale);
            f2.h.d(lowerScheme, "toLowerCase(...)");
            String host = uri.getHost();
            // URIs without a host, such as opaque ones, are returned unchanged after trimming.
            if (host == null) {
                return trimmed;
            }
            String lowerHost = host.toLowerCase(locale);
            f2.h.d(lowerHost, "toLowerCase(...)");
            int port = uri.getPort();
            String portPart = port == -1 || port == 443 ? "" : StringFormatter.join(":", uri.getPort());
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
            // The fragment is dropped. The path and query stay raw, with no case change or
            // decoding.
            return lowerScheme + "://" + lowerHost + portPart + rawPath + query;
        }
        return trimmed;
    }
}
