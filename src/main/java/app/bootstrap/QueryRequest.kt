package app.bootstrap

/** One order as the order history lists it (OrderPageLoader); OrderLoadTask calls it HistoryOrder. */
typealias HistoryOrder = QueryRequest

/**
 * One order of the account: its record, the payment session it was paid through (if any), what was
 * bought (a product type, with the video for "single"), the amount, its status and times, and
 * whether the session can be checked by hand or complained about.
 */
class QueryRequest(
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
) {
    /** The names the order's actions read: the history key, the video and product paid again, the session looked up. */
    val id: String get() = recordId
    @JvmField val orderId: Int = videoId
    @JvmField val orderNo: String? = productType
    @JvmField val code: String? = sessionId
}
