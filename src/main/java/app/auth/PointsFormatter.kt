package app.auth

/** Input patterns of the account forms. */
object PointsFormatter {
    /** A mainland mobile number: 11 digits, starting with 1. */
    @JvmField
    val PHONE_PATTERN = Regex("^1\\d{10}$")
}
