package app.auth

/** Input patterns of the account forms. */
object FormPatterns {
    /** A mainland mobile number: 11 digits, starting with 1. */
    @JvmField
    val PHONE_PATTERN = Regex("^1\\d{10}$")

    /** The activity's companion as the code dialog's submit reads it. */
    @JvmField
    val companion: org.vellevia.ds.MainActivity.Companion = org.vellevia.ds.MainActivity.DS_INVITE_PATTERN

    /** The website purchase code as the code dialog checks it (trimmed, upper case): 6 to 16 letters or digits, usually 6. */
    @JvmField
    val validator = CodeValidator(Regex("^[A-Z0-9]{6,16}$"))

    class CodeValidator(private val pattern: Regex) {
        // matches needs the whole string to fit, so surrounding spaces or lower-case letters fail
        // unless the caller trims and upper-cases first.
        fun validate(code: String): Boolean = pattern.matches(code)
    }
}
