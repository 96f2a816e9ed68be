package app.bootstrap

/**
 * A payment session as POST /v1/payments/sessions creates it: its id (32 hex digits), the checkout
 * page to open and when it expires (epoch seconds).
 */
class PaymentSession(
    @JvmField val sessionId: String,
    @JvmField val purchaseUrl: String,
    @JvmField val expiresAt: Long,
)
