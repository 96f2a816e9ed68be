package app.http

import okhttp3.OkHttpClient

/**
 * R8-merged client suppliers chosen by kind; kind 2, the repair-version check's, gives the client
 * bound to the physical network (NetworkClientCoroutine hands it to its UpdateManager).
 */
class ResponseHandler(private val kind: Int, private val client: OkHttpClient) : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = client
}
