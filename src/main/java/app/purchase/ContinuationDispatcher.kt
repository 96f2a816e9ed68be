package app.purchase

/** Told how many seconds the device-proof activation is about to wait (challenge window, or a retry). */
fun interface ContinuationDispatcher {
    fun dispatch(seconds: Long)
}
