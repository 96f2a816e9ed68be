package app.bootstrap2

/**
 * A connection failure that names itself for the runtime health state.
 */
interface ConnectionFailure {
    /**
     * The runtime health state takes this text as the failure's name.
     */
    val displayMessage: String
}
