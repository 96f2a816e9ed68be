package proxy;

import kotlin.text.Regex;

/** The URLs the proxy screen may load: https on the default port, a host, no user info, no spaces. */
public final class ProxyRules {
    /**
     * The host part allows only letters, digits, dots and hyphens, so bracketed IPv6 hosts never
     * match.
     */
    public static final Regex urlPattern = new Regex("^https://[A-Za-z0-9.-]+(:443)?([/?#][^\\s]*)?$");

    private ProxyRules() {
    }
}
