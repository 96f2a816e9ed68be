package proxy.connect

/**
 * The Kotlin callers' form of the ProxyCoreStatus constructor: the state with an optional local
 * port (0 when none) and error code.
 */
fun ProxyCoreStatus(state: ProxyState, localPort: Int = 0, errorCode: String? = null): ProxyCoreStatus =
    ProxyCoreStatus(state, localPort, errorCode, 0)
