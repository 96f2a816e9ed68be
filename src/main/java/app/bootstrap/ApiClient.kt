package app.bootstrap

import android.content.Context
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The DS API on one base URL. Authenticated calls carry the stored installation credential; a
 * status outside the call's accepted set becomes a DsApiException built from the JSON error body.
 */
class ApiClient(
    baseUrl: String,
    val client: OkHttpClient,
    val credentialStore: InstallationCredentialStore,
    val context: Context,
    val trustedProbeHosts: Set<String>,
) {
    val baseUrl: HttpUrl = baseUrl.toHttpUrl()

    fun buildUrl(path: String): HttpUrl = baseUrl.resolve(path) ?: throw IllegalArgumentException("接口路径无效")

    fun urlFor(path: String): HttpUrl = buildUrl(path)

    @Throws(IOException::class)
    fun executeRequest(
        url: HttpUrl,
        method: String,
        body: JSONObject?,
        authenticated: Boolean,
        accepted: Set<Int>,
        headers: Map<String, String>?,
    ): JSONObject {
        val builder = Request.Builder().url(url)
            .header("Accept", "application/json")
            .header("User-Agent", UserAgentProvider.get())
        if (authenticated) {
            val credential = credentialStore.load() ?: throw InstallationCredentialException("安装凭据不存在", null)
            builder.header("X-Installation-Id", credential.installationId)
                .header("Authorization", "Bearer " + credential.installationToken)
        }
        headers?.forEach { (name, value) -> builder.header(name, value) }
        builder.method(method, body?.toString()?.toRequestBody(jsonMediaType))
        client.newCall(builder.build()).execute().use { response ->
            val text = String(HostOnlyDns.readBody(response.body!!, MAX_RESPONSE_BYTES, true), Charsets.UTF_8)
            if (response.code !in accepted) throw parseError(response.code, text)
            return if (text.isEmpty()) JSONObject() else JSONObject(text)
        }
    }

    @Throws(IOException::class)
    fun request(url: HttpUrl, method: String, body: JSONObject?, authenticated: Boolean, accepted: Set<Int>, headers: Map<String, String>?): JSONObject =
        executeRequest(url, method, body, authenticated, accepted, headers)

    @Throws(IOException::class)
    fun getJson(path: String): JSONObject = executeRequest(buildUrl(path), "GET", null, true, setOf(200), null)

    @Throws(IOException::class)
    fun postJson(path: String, body: JSONObject, accepted: Set<Int> = setOf(200)): JSONObject =
        executeRequest(buildUrl(path), "POST", body, true, accepted, null)

    @Throws(IOException::class)
    fun postJsonAccepting(path: String, body: JSONObject, accepted: Set<Int>): JSONObject = postJson(path, body, accepted)

    @Throws(IOException::class)
    fun post(path: String, body: JSONObject, accepted: Set<Int>): JSONObject = postJson(path, body, accepted)

    @Throws(IOException::class)
    fun request(path: String, body: JSONObject, accepted: Set<Int>): JSONObject = postJson(path, body, accepted)

    /** Registers this installation (no credential needed) and keeps the credential it is given. */
    @Throws(IOException::class)
    fun register(deviceId: String, clientVersion: String, adHash: String?): StoredInstallation {
        val body = JSONObject().put("deviceId", deviceId).put("clientVersion", clientVersion)
            .put("adHash", adHash ?: JSONObject.NULL)
        val response = executeRequest(buildUrl("/v1/installations"), "POST", body, false, setOf(200, 201), null)
        val installation = StoredInstallation(
            AppLogger.requireString(response, "installationId"),
            AppLogger.requireString(response, "installationToken"),
        )
        credentialStore.save(installation)
        return installation
    }

    @Throws(IOException::class)
    fun registerInstallation(deviceId: String, clientVersion: String, adHash: String?): StoredInstallation =
        register(deviceId, clientVersion, adHash)

    /** The standalone lease: a KBC1 runtime config, verified against this client's trusted hosts. */
    @Throws(Exception::class)
    fun fetchStandaloneLease(): ProxyLease {
        val response = getJson("/v1/runtime/lease")
        return RuntimeConfigLoader(context).parseSignedConfig(
            AppLogger.requireString(response, "config"),
            response.getLong("issuedAt"),
            LinkedHashSet(trustedProbeHosts),
        )
    }

    @Throws(IOException::class)
    fun activateInstallation(challengeId: String, signature: String): InstallationActivation {
        val response = postJson("/v1/installations/proof/activate", JSONObject().put("challengeId", challengeId).put("signature", signature))
        return InstallationActivation(
            response.getBoolean("activated"),
            response.optBoolean("alreadyActivated", false),
            parseInstallReward(response.getJSONObject("reward")),
            if (response.isNull("points")) null else response.getInt("points"),
        )
    }

    // Each area's calls stand in their own region below.
    // region catalog (issue 6)
    // endregion
    // region account (issue 7)
    // endregion
    // region player (issue 8)
    /** A video's detail for the player: GET /v1/videos/{id} (unchecked for LoadVideoContinuation, a Java body). */
    fun getVideo(id: Int): VideoDetail = parseVideoDetail(getJson("/v1/videos/$id"))

    /**
     * A playback session's heartbeat, which renews its preview lease: POST
     * /v1/playback/sessions/{sessionId}/heartbeat with the position reached.
     */
    @Throws(IOException::class)
    fun renewPlayback(sessionId: String, positionSeconds: Int): Heartbeat {
        val json = executeRequest(playbackSessionUrl(sessionId, "heartbeat"), "POST", JSONObject().put("positionSeconds", positionSeconds), true, setOf(200), null)
        val heartbeat = Heartbeat(json.getInt("previewRemaining"), json.getInt("leaseSeconds"), json.getBoolean("entitled"), json.getBoolean("blocked"))
        if (heartbeat.previewRemaining < 0 || heartbeat.leaseSeconds !in 0..heartbeat.previewRemaining) throw IllegalArgumentException("试看租约无效")
        return heartbeat
    }

    /** Settles a playback session that was left (the stored PendingPreviewSettlement): POST /v1/playback/sessions/{sessionId}/settle. */
    @Throws(IOException::class)
    fun settlePlayback(settlement: app.preview.PendingPreviewSettlement) {
        val body = JSONObject().put("videoId", settlement.videoId).put("positionSeconds", settlement.positionSeconds)
            .put("wasPlaying", settlement.wasPlaying).put("createdAt", settlement.createdAtMillis)
        executeRequest(playbackSessionUrl(settlement.sessionId, "settle"), "POST", body, true, setOf(200), null)
    }

    private fun playbackSessionUrl(sessionId: String, action: String): HttpUrl =
        buildUrl("/v1/playback/sessions/").newBuilder().addPathSegment(sessionId).addPathSegment(action).build()
    // endregion
    // region purchase (issue 9)
    // endregion
    // region orders (issue 10)
    // endregion
    // region complaints (issue 11)
    // endregion
    // region points and share (issue 12)
    // endregion
    // region update (issue 13)
    // endregion

    companion object {
        // Each area's parsers, validators and constants stand in their own region below.
        // region catalog (issue 6)
        // endregion
        // region account (issue 7)
        // endregion
        // region player (issue 8)
        /** A video as the API gives it: id, title, cover URL, duration text, seconds and views. */
        @JvmStatic
        fun parseVideo(json: JSONObject): Video = Video(
            json.getInt("id"),
            AppLogger.requireString(json, "title"),
            AppLogger.requireString(json, "cover"),
            AppLogger.requireString(json, "duration"),
            json.getInt("seconds"),
            json.getInt("hits"),
        )

        /** GET /v1/videos/{id}: the video, whether it is owned or free, its paywall mode and preview seconds. */
        @JvmStatic
        fun parseVideoDetail(json: JSONObject): VideoDetail {
            val previewSeconds = json.getInt("previewSeconds")
            val previewRemaining = json.getInt("previewRemaining")
            if (previewSeconds !in 0..3600 || previewRemaining !in 0..previewSeconds) throw IllegalArgumentException("试看时长无效")
            return VideoDetail(
                parseVideo(json.getJSONObject("video")),
                json.getBoolean("entitled"),
                json.getBoolean("isFree"),
                app.paywall.PaywallMode.valueOf(AppLogger.requireString(json, "paywallMode").uppercase(java.util.Locale.ROOT)),
                json.getBoolean("shareUnlockEnabled"),
                previewSeconds,
                previewRemaining,
            )
        }
        // endregion
        // region purchase (issue 9)
        // endregion
        // region orders (issue 10)
        // endregion
        // region complaints (issue 11)
        // endregion
        // region points and share (issue 12)
        // endregion
        // region update (issue 13)
        // endregion

        const val MAX_RESPONSE_BYTES = 1 shl 20

        @JvmField
        val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        @Throws(IOException::class)
        fun postJson(api: ApiClient, path: String, body: JSONObject): JSONObject = api.postJson(path, body)

        @JvmStatic
        fun parseInstallReward(json: JSONObject): ActivationReward = ActivationReward(
            AppLogger.requireString(json, "state"),
            json.getInt("grossPoints"),
            json.getInt("spentPoints"),
            json.getInt("netPoints"),
            if (json.isNull("unlockedVideoId")) null else json.getInt("unlockedVideoId"),
        )

        /** The server's error body: errorCode, message, retryable and retryAfter (1..3600 s). */
        @JvmStatic
        fun parseError(status: Int, text: String): DsApiException {
            val json = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
            val errorCode = json.optString("errorCode").ifBlank { "HTTP_$status" }
            val message = json.optString("message").ifBlank { "服务请求失败（$status）" }
            val retryable = json.optBoolean("retryable", status == 408 || status == 429 || status >= 500)
            val retryAfter = if (json.isNull("retryAfter")) null else json.optLong("retryAfter").takeIf { it in 1..3600 }
            return DsApiException(status, errorCode, message, retryable, retryAfter)
        }
    }
}
