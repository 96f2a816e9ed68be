package app.http

import okhttp3.OkHttpClient

/**
 * Supplies one OkHttp client; the repair-version check's (kind 2) gives the client bound to the
 * physical network, which NetworkClientCoroutine hands to its UpdateManager.
 */
class ClientSupplier(private val kind: Int, private val client: OkHttpClient) : () -> OkHttpClient {
    /**
     * The same client every time; kind plays no part in invoke.
     */
    override fun invoke(): OkHttpClient = client
}
