package app.bootstrap

/**
 * The answer of a payment session's check (POST /v1/payments/sessions/{id}/check), which also
 * reconciles the session with the pay provider; reconciled says the rights were granted by this
 * check.
 */
class PaymentResult(
    @JvmField val sessionId: String,
    @JvmField val status: String,
    @JvmField val paid: Boolean,
    @JvmField val productType: String?,
    @JvmField val videoId: Int,
    @JvmField val paidAt: Long?,
    @JvmField val checkedAt: Long,
    @JvmField val reconciled: Boolean,
)
