package app.bootstrap

/** The account's points with its share and invite counts (`ApiClient.fetchPointsBalance`), and the day pass's price in points. */
data class PointsBalance(
    @JvmField val summary: ReferralSummary,
    @JvmField val dayPassPoints: Int,
)
