package app.bootstrap

/**
 * One order of the account: its record, the payment session it was paid through (if any), what was
 * bought (a product type, with the video for "single"), the amount, its status and times, and
 * whether the session can be checked by hand or complained about.
 */
class HistoryOrder(
    @JvmField val recordId: String,
    @JvmField val sessionId: String?,
    @JvmField val productType: String?,
    @JvmField val productName: String?,
    @JvmField val videoId: Int,
    @JvmField val videoTitle: String?,
    @JvmField val amount: Double?,
    @JvmField val status: String,
    @JvmField val paid: Boolean,
    @JvmField val createdAt: Long,
    @JvmField val paidAt: Long?,
    @JvmField val canManualCheck: Boolean,
    @JvmField val canSessionComplaint: Boolean,
)
