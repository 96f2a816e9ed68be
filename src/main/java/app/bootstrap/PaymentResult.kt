package app.bootstrap

/**
 * A payment session as a check of it answered (POST /v1/payments/sessions/{id}/check): its status,
 * whether it is paid, what it bought, and whether the check itself granted what a paid order had not
 * yet given (reissued). The manual order query reads the session as orderNo.
 */
class PaymentResult(
    @JvmField val orderNo: String,
    @JvmField val status: String,
    @JvmField val paid: Boolean,
    @JvmField val productType: String?,
    @JvmField val videoId: Int,
    @JvmField val paidAt: Long?,
    @JvmField val checkedAt: Long,
    @JvmField val reissued: Boolean,
)
