package app.bootstrap

/**
 * The signed-in account as the screens read it (`MainActivity.accountInfo`): its id, the number it
 * shows and hands out as its invite code, and its points balance.
 */
data class AccountInfo(
    @JvmField val accountId: String?,
    @JvmField val displayId: String?,
    @JvmField val points: Int,
)
