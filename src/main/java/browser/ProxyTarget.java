package browser;

/** The page the proxy screen loads, once its URL passed the sanitizer (urls.ProxyTargetParser.parse). */
public final class ProxyTarget {
    /**
     * Stored as given. This class checks nothing itself.
     */
    public final String url;

    public ProxyTarget(String url) {
        this.url = url;
    }
}
