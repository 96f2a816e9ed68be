package app.bootstrap

/** The payment session the app waits on after the checkout page. */
class LinkState(@JvmField val sessionId: String)
