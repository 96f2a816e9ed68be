package app.bootstrap

/**
 * The answer of a payment session's check (POST /v1/payments/sessions/{id}/check), which also
 * reconciles the session with the pay provider. Callers read the session id as orderNo and
 * reconciled (the rights were granted by this check) as reissued.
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
) {
    val orderNo: String get() = sessionId
    val reissued: Boolean get() = reconciled
}
