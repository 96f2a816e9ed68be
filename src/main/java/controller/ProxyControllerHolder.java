package controller;

/**
 * The WebView provider's proxy controller (a ProxyControllerBoundaryInterface), fetched on first use and kept
 * for the process, as androidx.webkit's ProxyController instance keeps it. The proxy page sets and clears its
 * override through it.
 */
public final class ProxyControllerHolder {
    public static final ProxyControllerHolder shared = new ProxyControllerHolder();
    /**
     * Null until first use fetches it. After that it is kept for the whole process.
     */
    public Object proxyController;
}
