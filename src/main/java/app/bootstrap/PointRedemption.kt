package app.bootstrap

/**
 * The server's answer to a points redemption (`ApiClient.parseRedemption`): what was bought
 * ("single" with its video, or "day"), the points spent, the balance left and, for a day pass, the
 * time its access runs to (epoch seconds). `replayed` says the server answered an earlier request
 * under the same idempotency key again and charged nothing this time.
 */
data class PointRedemption(
    @JvmField val type: String,
    @JvmField val videoId: Int?,
    @JvmField val spentPoints: Int,
    @JvmField val points: Int,
    @JvmField val accessUntil: Long?,
    @JvmField val replayed: Boolean,
)
