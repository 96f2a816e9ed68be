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

    // No @Throws: the Java coroutine bodies that call it (ShareInfoLoader) declare no checked exceptions.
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
    // endregion
    // region purchase (issue 9)
    // endregion
    // region orders (issue 10)
    // endregion
    // region complaints (issue 11)
    // endregion
    // region points and share (issue 12)
    /** GET /v1/points: the balance with the share visitors, invited installs and ledger, and the day pass's price. */
    @Throws(IOException::class)
    fun fetchPointsBalance(): PointsBalance {
        val json = getJson("/v1/points")
        val dayPassPoints = json.getInt("dayPassPoints")
        if (dayPassPoints !in 1..100) throw IllegalStateException("兑换积分无效，请刷新")
        return PointsBalance(parseReferralSummary(json), dayPassPoints)
    }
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
        // endregion
        // region purchase (issue 9)
        // endregion
        // region orders (issue 10)
        // endregion
        // region complaints (issue 11)
        // endregion
        // region points and share (issue 12)
        /** A pending redemption's idempotency key (a random UUID): the pattern PendingRedemptionCodec checks. */
        @JvmField
        val IDEMPOTENCY_KEY_PATTERN: Regex = PendingRedemptionCodec.cursorPattern

        private val SHARE_ID_PATTERN = Regex("^[A-Za-z0-9_-]{16,64}$")

        /** A share of one video; its id goes into a request path as it is, so it is held to URL-safe characters. */
        @JvmStatic
        fun parseShare(json: JSONObject): Share {
            val share = Share(
                AppLogger.requireString(json, "shareId"), json.getInt("videoId"), AppLogger.requireString(json, "shareUrl"),
                json.getInt("validVisitors"), json.getInt("awardedPoints"), json.getInt("clickThreshold"),
                json.getInt("clicksToNextPoint"), json.getBoolean("currentVideoUnlocked"), json.getLong("expiresAt"),
                AppLogger.requireString(json, "shareTitle"), AppLogger.requireString(json, "shareText"),
            )
            val valid = SHARE_ID_PATTERN.matches(share.shareId) && share.videoId > 0 &&
                share.shareUrl.startsWith("https://") && share.validVisitors >= 0 && share.awardedPoints >= 0 &&
                share.clickThreshold >= 1 && share.clicksToNextPoint in 0..share.clickThreshold && share.expiresAt > 0
            if (!valid) throw IllegalStateException("分享信息无效")
            return share
        }

        /** The account's points and referral counts, with its ledger (newest first as the server gives it). */
        @JvmStatic
        fun parseReferralSummary(json: JSONObject): ReferralSummary {
            val ledger = ArrayList<LogEntry>()
            val items = json.getJSONArray("ledger")
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                ledger.add(LogEntry(item.getInt("delta"), AppLogger.requireString(item, "type"), item.optInt("videoId", 0),
                    AppLogger.optStringOrNull(item, "note") ?: "", item.getLong("createdAt")))
            }
            val summary = ReferralSummary(json.getInt("points"), json.getInt("validVisitors"), json.getInt("validInstalls"), ledger)
            if (summary.points < 0 || summary.validVisitors < 0 || summary.validInstalls < 0) throw IllegalStateException("积分信息无效")
            return summary
        }

        /**
         * The answer to a redemption, checked against what was asked: the same type and video, the
         * expected cost spent, a balance left, and for a day pass the time its access runs to.
         */
        @JvmStatic
        fun parseRedemption(json: JSONObject, type: String, videoId: Int?, expectedCost: Int): PointRedemption {
            val redemption = PointRedemption(
                AppLogger.requireString(json, "type"),
                if (json.isNull("videoId")) null else json.getInt("videoId"),
                json.getInt("spentPoints"),
                json.getInt("points"),
                AppLogger.optLongOrNull(json, "accessUntil"),
                json.optBoolean("replayed", false),
            )
            val valid = redemption.type == type && redemption.videoId == videoId && redemption.spentPoints == expectedCost &&
                redemption.points >= 0 && (type != "day" || (redemption.accessUntil ?: 0L) > 0L)
            if (!valid) throw IllegalStateException("兑换结果无效")
            return redemption
        }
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
