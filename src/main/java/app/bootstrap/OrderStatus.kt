package app.bootstrap

/** A payment session's status as GET /v1/payments/sessions/{id} reports it. */
class OrderStatus(
    @JvmField val sessionId: String,
    @JvmField val status: String,
    @JvmField val paid: Boolean,
    @JvmField val productType: String?,
    @JvmField val videoId: Int,
    @JvmField val paidAt: Long?,
)
