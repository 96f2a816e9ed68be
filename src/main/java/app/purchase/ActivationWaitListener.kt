package app.purchase

/** Told how many seconds the device-proof activation is about to wait (challenge window, or a retry). */
fun interface ActivationWaitListener {
    /**
     * Called before the wait starts, with its length in whole seconds.
     */
    fun dispatch(seconds: Long)
}
