/*
 * Sorts a URL string into a PaymentScheme. Parseable https links with a host, no user info and the
 * default port may load in the page, a few app schemes get their own categories, and everything
 * else is BLOCKED. parseUri does the bounded, non-throwing parse that classify relies on.
 */
package app.payment;

import java.net.URI;
import java.util.Locale;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class SchemeClassifier {
    /**
     * TYPE_PATTERN accepts a whole query of type= with one of six period names; PATH_PATTERN
     * accepts /p/ followed by exactly 43 URL-safe characters.
     */
    public static final Regex TYPE_PATTERN = new Regex("^type=(single|hour|day|week|month|year)$");
    public static final Regex PATH_PATTERN = new Regex("^/p/[A-Za-z0-9_-]{43}$");

    public static PaymentScheme classify(String raw) {
        String lowerScheme;
        Intrinsics.checkNotNullParameter(raw, "raw");
        URI uri = parseUri(raw);
        PaymentScheme blocked = PaymentScheme.BLOCKED;
        if (uri == null) {
            return blocked;
        }
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            // Locale.ROOT keeps lower-casing independent of the device language, so INTENT still
            // becomes intent under a Turkish locale.
            lowerScheme = scheme.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
        } else {
            lowerScheme = null;
        }
        if (lowerScheme != null) {
            // The switch picks a case by the scheme's hash and then confirms with equals, so
            // another scheme with the same hash is still blocked. Both alipay and alipays break
            // out to the shared ALIPAY return.
            switch (lowerScheme.hashCode()) {
                case -1414960566:
                    if (!lowerScheme.equals("alipay")) {
                        return blocked;
                    }
                    break;
                case -1183762788:
                    if (!lowerScheme.equals("intent")) {
                        return blocked;
                    }
                    return PaymentScheme.INTENT;
                case -914104471:
                    if (!lowerScheme.equals("alipays")) {
                        return blocked;
                    }
                    break;
                case -791575966:
                    if (!lowerScheme.equals("weixin")) {
                        return blocked;
                    }
                    return PaymentScheme.WECHAT;
                case 99617003:
                    // only https without user info, with a host and on the default port, may load inside the page
                    if (!lowerScheme.equals("https") || uri.getRawUserInfo() != null) {
                        return blocked;
                    }
                    String host = uri.getHost();
                    // Port -1 means no port was written, and an explicit 443 also passes. Any
                    // other port, such as 8443, is blocked, as is a blank host.
                    if (host != null && !StringsKt.isBlank(host) && ArraysKt.toSet(new Integer[]{-1, 443}).contains(Integer.valueOf(uri.getPort()))) {
                        return PaymentScheme.EMBEDDED_HTTPS;
                    }
                    return blocked;
                default:
                    return blocked;
            }
            return PaymentScheme.ALIPAY;
        }
        // A URL without a scheme, such as a relative path, is blocked.
        return blocked;
    }

    public static URI parseUri(String raw) {
        String trimmed = StringsKt.trim((CharSequence) raw).toString();
        // Empty input, whitespace-only input and anything longer than 8192 characters after
        // trimming yield null without parsing. A syntax error also yields null rather than an
        // exception.
        if (trimmed.length() > 0 && trimmed.length() <= 8192) {
            Object parsed = null;
            Object result;
            try {
                result = new URI(trimmed);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            if (!(result instanceof Result.Failure)) {
                parsed = result;
            }
            return (URI) parsed;
        }
        return null;
    }
}
