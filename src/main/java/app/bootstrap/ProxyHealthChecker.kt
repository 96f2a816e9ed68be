/*
 * Measures how long it takes to get a 204 from an HTTPS health endpoint through the given OkHttp
 * client. Failed attempts are retried within a 2-second total budget. The URL is checked first.
 * Each attempt then builds a client copy whose timeouts fit the time left. On success it returns
 * the milliseconds elapsed since the first attempt.
 */
package app.bootstrap

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.delay
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class ProxyHealthChecker(
    private val url: String,
    private val client: OkHttpClient
) {
    @Throws(IOException::class)
    suspend fun run(): Long {
        val endpoint = url.toHttpUrlOrNull() ?: throw IllegalArgumentException("代理检测地址无效")
        
        // Only an https URL with path /health/204 and no query, fragment or credentials is
        // accepted. Anything else throws before any request is made.
        if (endpoint.scheme != "https" || 
            endpoint.encodedPath != "/health/204" || 
            endpoint.fragment != null || 
            endpoint.query != null || 
            endpoint.username.isNotEmpty() || 
            endpoint.password.isNotEmpty()) {
            throw IllegalArgumentException("代理检测地址无效")
        }
        
        val startNano = System.nanoTime()
        val deadlineMillis = 2000L
        var lastError: IOException? = null

        while (true) {
            val elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano)
            val remaining = deadlineMillis - elapsed
            if (remaining <= 0) {
                throw IOException("代理连接超时", lastError)
            }
            // Each attempt may use at most 900 ms, less when the budget is nearly spent, and never
            // below 1 ms. For example, an attempt failing at 950 ms elapsed, followed by a 100 ms
            // pause, leaves 950 ms, so the next timeout is 900.
            val timeout = min(900L, remaining).coerceAtLeast(1L)

            val testClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .callTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()

            val request = Request.Builder()
                .url(endpoint)
                .header("Accept-Encoding", "identity")
                .header("Cache-Control", "no-store")
                .header("User-Agent", UserAgentProvider.get())
                .get()
                .build()

            try {
                val response = testClient.newCall(request).execute()
                // A non-204 status is thrown as IOException inside use. The response is closed,
                // and the attempt is retried like a network failure.
                return response.use { res ->
                    if (res.code != 204) {
                        throw IOException("代理检测未返回 204")
                    }
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano)
                }
            } catch (e: IOException) {
                lastError = e
            }

            // Attempts are spaced by a pause of up to 100 ms. Once the budget is gone, the loop
            // top throws with the last error as cause.
            val remainingAfterAttempt = deadlineMillis - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano)
            if (remainingAfterAttempt > 0) {
                delay(min(100L, remainingAfterAttempt))
            }
        }
    }
}
