package requests;

/**
 * One pending check of a payment page that failed to load: the navigation it belongs to and the
 * page's normalized URL. The payment screen keeps it in its guard while the check waits.
 */
public final class PaymentCheckRequest {
    /**
     * Both fields are final, so a request never changes once built.
     */
    public final long navigationId;
    public final String normalizedUrl;

    public PaymentCheckRequest(long navigationId, String normalizedUrl) {
        this.navigationId = navigationId;
        this.normalizedUrl = normalizedUrl;
    }
}
