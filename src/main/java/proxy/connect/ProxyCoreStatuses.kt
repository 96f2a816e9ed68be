package proxy.connect

/**
 * The Kotlin callers' form of the ProxyCoreStatus constructor: the state with an optional HTTP
 * port (0 when none) and error code.
 */
fun ProxyCoreStatus(state: ProxyState, httpPort: Int = 0, errorCode: String? = null): ProxyCoreStatus =
    ProxyCoreStatus(state, httpPort, errorCode, 0)
