package app.bootstrap

/** The payment session the app waits on after the checkout page (read as sessionId and orderNo). */
class LinkState(@JvmField val sessionId: String) {
    val orderNo: String get() = sessionId
}
