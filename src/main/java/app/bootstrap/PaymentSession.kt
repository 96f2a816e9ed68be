package app.bootstrap

/**
 * A payment session as POST /v1/payments/sessions creates it: its id (32 hex digits), the checkout
 * page to open and when it expires (epoch seconds). Callers read the id as orderNo and the page as
 * payUrl.
 */
class PaymentSession(
    @JvmField val sessionId: String,
    @JvmField val purchaseUrl: String,
    @JvmField val expiresAt: Long,
) {
    val orderNo: String get() = sessionId
    val payUrl: String get() = purchaseUrl
}
