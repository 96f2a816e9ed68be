package app.bootstrap

/**
 * The account this installation is signed in to (`MainActivity.accountInfo`), as its profile gives
 * it; an installation that has not registered or logged in has its own anonymous account.
 */
data class AccountInfo(
    @JvmField val accountId: String?,
    /** The number shown to the user and used as the invite code. */
    @JvmField val displayId: String?,
    @JvmField val phoneMasked: String?,
    /** Whether a phone and password are bound to the account. */
    @JvmField val registered: Boolean,
    @JvmField val points: Int,
)
