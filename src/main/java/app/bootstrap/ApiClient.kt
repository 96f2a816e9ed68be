package app.bootstrap

import app.paywall.PaywallMode

import android.content.Context
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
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
    /**
     * Parsing here makes a malformed base URL fail at construction, because toHttpUrl throws
     * IllegalArgumentException, not at the first call.
     */
    val baseUrl: HttpUrl = baseUrl.toHttpUrl()

    /**
     * resolve follows URL rules. A path with a leading slash replaces any path the base has, so a
     * base path such as /api/ is dropped.
     */
    fun buildUrl(path: String): HttpUrl = baseUrl.resolve(path) ?: throw IllegalArgumentException("接口路径无效")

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
            // A missing credential fails before anything is sent. register is the only call here
            // that runs unauthenticated.
            val credential = credentialStore.load() ?: throw InstallationCredentialException("安装凭据不存在", null)
            builder.header("X-Installation-Id", credential.installationId)
                .header("Authorization", "Bearer " + credential.installationToken)
        }
        // Extra headers go on last and header() replaces any value of the same name, so they can
        // override Accept, User-Agent or Authorization.
        headers?.forEach { (name, value) -> builder.header(name, value) }
        // A null body gives a bodiless request. OkHttp refuses POST without a body, so every POST
        // caller passes an object, even an empty one.
        builder.method(method, body?.toString()?.toRequestBody(jsonMediaType))
        client.newCall(builder.build()).execute().use { response ->
            val text = String(HostOnlyDns.readBody(response.body!!, MAX_RESPONSE_BYTES, true), Charsets.UTF_8)
            if (response.code !in accepted) throw parseError(response.code, text)
            // An empty accepted body becomes an empty object, so the caller's first required field
            // then throws JSONException.
            return if (text.isEmpty()) JSONObject() else JSONObject(text)
        }
    }

    // No @Throws: the Java coroutine bodies that call it (ShareInfoLoader) declare no checked exceptions.
    fun getJson(path: String): JSONObject = executeRequest(buildUrl(path), "GET", null, true, setOf(200), null)

    @Throws(IOException::class)
    fun postJson(path: String, body: JSONObject, accepted: Set<Int> = setOf(200)): JSONObject =
        executeRequest(buildUrl(path), "POST", body, true, accepted, null)

    /** Registers this installation (no credential needed) and keeps the credential it is given. */
    @Throws(IOException::class)
    fun register(deviceId: String, clientVersion: String, adHash: String?): StoredInstallation {
        // put with a null value would drop the key. JSONObject.NULL keeps adHash present as null.
        val body = JSONObject().put("deviceId", deviceId).put("clientVersion", clientVersion)
            .put("adHash", adHash ?: JSONObject.NULL)
        val response = executeRequest(buildUrl("/v1/installations"), "POST", body, false, setOf(200, 201), null)
        val installation = StoredInstallation(
            AppLogger.requireString(response, "installationId"),
            AppLogger.requireString(response, "installationToken"),
        )
        // Saved only after both fields have parsed, so an incomplete answer never replaces the
        // stored credential.
        credentialStore.save(installation)
        return installation
    }

    /** The standalone lease: a KBC1 runtime config, verified against this client's trusted hosts. */
    @Throws(Exception::class)
    fun fetchStandaloneLease(): ProxyLease {
        val response = getJson("/v1/runtime/lease")
        // A copy of the trusted hosts is handed over, so the loader works on its own set.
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

    fun getAppConfig(): DsAppConfig {
        val json = getJson("/v1/app/config")
        // Any paywallMode other than "none" reads as PREVIEW and any proxyMode other than "direct"
        // as AUTO, so an unexpected value does not fail the config.
        return DsAppConfig(
            json.getInt("version"), json.getInt("previewSeconds"),
            if (json.getString("paywallMode") == "none") PaywallMode.NONE else PaywallMode.PREVIEW,
            json.getBoolean("shareUnlockEnabled"), json.getInt("clickThreshold"), json.getInt("clickTaskHours"),
            json.getInt("installPoints"), json.getInt("registrationPoints"), json.getInt("dayPassPoints"),
            json.getString("shareTitle"), if (json.getString("proxyMode") == "direct") RoutingMode.DIRECT else RoutingMode.AUTO,
        )
    }

    /**
     * One page of the video list, [PAGE_SIZE] a page: all videos or one category's (categoryId > 0), those
     * whose title has [keyword], free ones only, in shuffled order; pages after the first carry the cursor the
     * page before gave. The answer must echo the page, keep to the size and give a cursor while it has more.
     */
    @Throws(IOException::class)
    fun fetchVideoPage(page: Int, cursor: String?, shuffle: Boolean, categoryId: Int, keyword: String, freeOnly: Boolean): VideoPage {
        require(page >= 1) { "页码无效" }
        val url = buildUrl("/v1/videos").newBuilder()
            .addQueryParameter("page", page.toString())
            .addQueryParameter("size", PAGE_SIZE.toString())
        if (categoryId > 0) url.addQueryParameter("categoryId", categoryId.toString())
        // The keyword is sent trimmed. A blank one adds no filter, and neither does a categoryId
        // of 0 or less.
        if (keyword.isNotBlank()) url.addQueryParameter("keyword", keyword.trim())
        if (freeOnly) url.addQueryParameter("free", "1")
        if (shuffle) url.addQueryParameter("shuffle", "1")
        // A blank cursor is left out, just like a null one.
        if (!cursor.isNullOrBlank()) url.addQueryParameter("cursor", cursor)
        val json = executeRequest(url.build(), "GET", null, true, setOf(200), null)
        val items = AppLogger.toObjectList(json.getJSONArray("items")).mapTo(ArrayList()) { parseVideo(it) }
        val size = json.getInt("size")
        val hasMore = json.getBoolean("hasMore")
        val nextCursor = AppLogger.optStringOrNull(json, "nextCursor")
        // For example, for page 2 an answer of page 2, size 20, 20 items and hasMore true must
        // also give a nextCursor. Size 0 or 21, or 21 items, fails.
        if (json.getInt("page") != page || size !in 1..PAGE_SIZE || items.size > size || (hasMore && nextCursor.isNullOrBlank())) {
            throw JSONException("视频列表分页无效")
        }
        return VideoPage(items, page, size, hasMore, nextCursor)
    }

    /** Runs an account request (the login, ...) and applies the account it answers with. */
    fun applyAccountChange(change: () -> JSONObject): DsAccountUpdate = parseAccount(change(), true)

    /**
     * The account an account call answered with, for this installation. A token the server rotated
     * (accepted only where [tokenRotation] is) replaces the stored credential; if it can't be
     * stored, the stored one is stale: a CredentialSaveException, after which the credential must be
     * restored.
     */
    @Throws(IOException::class)
    fun parseAccount(json: JSONObject, tokenRotation: Boolean): DsAccountUpdate {
        val account = DsAccountUpdate(
            AppLogger.requireString(json, "accountId"),
            AppLogger.requireString(json, "userNo"),
            AppLogger.optStringOrNull(json, "phoneMasked"),
            json.getBoolean("registered"),
            json.getBoolean("phoneVerified"),
            json.getInt("points"),
            AppLogger.optLongOrNull(json, "accessUntil"),
            AppLogger.optStringOrNull(json, "accessPackageName"),
            json.getBoolean("accessPermanent"),
            AppLogger.optStringOrNull(json, "accessSource"),
            json.getBoolean("webCodeLinked"),
            json.getInt("ownedVideoCount"),
            json.getInt("registrationBonus"),
            json.getBoolean("bonusAppliedToVideo"),
            AppLogger.requireString(json, "installationId"),
            json.getBoolean("installationTokenRotated"),
            json.getBoolean("merged"),
            json.getBoolean("entitlementsChanged"),
        )
        // The answer must name the stored installation. With no stored credential the id is
        // compared with null and the call always fails.
        if (account.installationId != credentialStore.load()?.installationId) throw IOException("账号响应不属于本机安装")
        // Runs after the installation check, so a token is only ever stored under this
        // installation's own id.
        if (account.installationTokenRotated) {
            if (!tokenRotation) throw IOException("账号响应无效")
            val token = AppLogger.requireString(json, "installationToken")
            try {
                credentialStore.save(StoredInstallation(account.installationId, token))
            } catch (error: Exception) {
                // A distinct type, so callers can tell a stale stored credential from a failed
                // request.
                throw CredentialSaveException("账号凭据保存失败", error)
            }
        }
        return account
    }

    /** The profile of the account this installation is signed in to (its own anonymous one before that). */
    fun fetchProfile(): AccountInfo {
        val json = getJson("/v1/account/profile")
        return AccountInfo(
            AppLogger.requireString(json, "accountId"),
            AppLogger.requireString(json, "userNo"),
            AppLogger.optStringOrNull(json, "phoneMasked"),
            json.getBoolean("registered"),
            json.getInt("points"),
        )
    }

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
        // For example, previewRemaining 30 allows leaseSeconds 0 to 30. A lease of 31, or a
        // negative remainder, is refused.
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

    /** The pay methods (GET /v1/payments/channels): {"channels": [{"channelId", "name"}]}. */
    fun getPaymentChannels(): List<PayChannel> {
        val channels = getJson("/v1/payments/channels").getJSONArray("channels")
        return List(channels.length()) { i ->
            val channel = channels.getJSONObject(i)
            PayChannel(channel.getInt("channelId"), AppLogger.requireString(channel, "name"))
        }
    }

    /**
     * Looks a payment session up again (the manual order query): the server checks it with the
     * payment provider and grants what a paid order has not yet given.
     */
    @Throws(IOException::class)
    fun checkOrder(sessionId: String): PaymentResult {
        // The id is checked before it goes into the path, so only 32 lower-case hex characters
        // reach the URL.
        val json = postJson("/v1/payments/sessions/" + validateSessionId(sessionId) + "/check", JSONObject())
        // The answer must echo the session that was asked about.
        if (validateSessionId(AppLogger.requireString(json, "sessionId")) != sessionId) throw IOException("查单会话不一致")
        val status = AppLogger.requireString(json, "status").takeIf { it in PAYMENT_STATUSES } ?: throw IOException("订单状态无效")
        val productType = AppLogger.optStringOrNull(json, "productType")
        // productType may be absent, but if present it must be one of PRODUCT_TYPES.
        if (productType != null && productType !in PRODUCT_TYPES) throw IOException("商品类型无效")
        return PaymentResult(
            sessionId, status, json.getBoolean("paid"), productType, json.getInt("videoId"),
            AppLogger.optLongOrNull(json, "paidAt"), json.getLong("checkedAt"), json.getBoolean("reconciled"),
        )
    }

    /** GET /v1/points: the balance with the share visitors, invited installs and ledger, and the day pass's price. */
    @Throws(IOException::class)
    fun fetchPointsBalance(): PointsBalance {
        val json = getJson("/v1/points")
        val dayPassPoints = json.getInt("dayPassPoints")
        // A day-pass price outside 1 to 100 points fails the whole balance, ledger included.
        if (dayPassPoints !in 1..100) throw IllegalStateException("兑换积分无效，请刷新")
        return PointsBalance(parseReferralSummary(json), dayPassPoints)
    }

    companion object {
        /** Videos a page of the catalog lists. */
        const val PAGE_SIZE = 20

        /** A video of a list: id > 0, title, cover URL, duration text, seconds and views (both >= 0). */
        @JvmStatic
        fun parseVideo(json: JSONObject): Video {
            val id = json.getInt("id")
            val seconds = json.getInt("seconds")
            val hits = json.getInt("hits")
            // An id of 0 is refused as well as a negative one.
            if (id <= 0 || seconds < 0 || hits < 0) throw JSONException("视频信息无效")
            return Video(
                id,
                AppLogger.requireString(json, "title"),
                AppLogger.requireString(json, "cover"),
                AppLogger.requireString(json, "duration"),
                seconds,
                hits,
            )
        }

        /** GET /v1/videos/{id}: the video, whether it is owned or free, its paywall mode and preview seconds. */
        @JvmStatic
        fun parseVideoDetail(json: JSONObject): VideoDetail {
            val previewSeconds = json.getInt("previewSeconds")
            val previewRemaining = json.getInt("previewRemaining")
            // For example, previewSeconds 60 allows previewRemaining 0 to 60. previewSeconds above
            // 3600 fails.
            if (previewSeconds !in 0..3600 || previewRemaining !in 0..previewSeconds) throw IllegalArgumentException("试看时长无效")
            // Unlike getAppConfig, an unknown paywallMode fails here, because valueOf throws
            // IllegalArgumentException.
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

        /** The statuses a payment session may have. */
        @JvmField
        val PAYMENT_STATUSES: Set<String> = setOf("pending", "paid", "failed", "cancelled", "expired", "closed")

        /** The product types: one video, or access for a period. */
        @JvmField
        val PRODUCT_TYPES: Set<String> = setOf("single", "hour", "day", "week", "month", "year")

        /** A record id (32 lower-case hex digits). */
        @JvmField
        val hexIdPattern: Regex = RegexPatterns.hexIdPattern

        private val sessionIdPattern = Regex("^[a-f0-9]{32}$")

        /** A payment session id (32 lower-case hex digits), as given. */
        @JvmStatic
        fun validateSessionId(sessionId: String): String {
            if (!sessionIdPattern.matches(sessionId)) throw IllegalArgumentException("订单会话无效")
            return sessionId
        }

        /** An optional text of the server's: null or blank gives null; longer than [max] characters, or with control characters, is refused. */
        @JvmStatic
        fun readOptionalText(max: Int, text: String?, label: String): String? {
            if (text.isNullOrBlank()) return null
            // length counts UTF-16 units, so a character outside the Basic Multilingual Plane uses
            // two of max. The text is returned untrimmed.
            if (text.length > max || text.any { Character.isISOControl(it) }) throw IllegalArgumentException(label + "无效")
            return text
        }

        /** The statuses a complaint ticket may have. */
        @JvmField
        val TICKET_STATUSES: Set<String> = setOf("open", "processing", "replied", "resolved", "closed")

        /** Who may have written a message of a ticket: the user or the support staff. */
        @JvmField
        val MESSAGE_SENDERS: Set<String> = setOf("user", "support")

        /** A page number of a paged list: 1 or more. */
        @JvmStatic
        fun validatePage(page: Int): Int = page.also { require(it >= 1) { "页码无效" } }

        @JvmStatic
        fun validateTicketStatus(status: String): String =
            status.also { require(it in TICKET_STATUSES) { "投诉状态无效" } }

        /** A text that must not be blank and at most max characters long, trimmed; label names it in the error. */
        @JvmStatic
        fun requireBoundedText(max: Int, text: String, label: String): String {
            // Trimmed before both checks, so "  a  " with max 1 passes and comes back as "a".
            val trimmed = text.trim()
            require(trimmed.isNotEmpty()) { "${label}不能为空" }
            require(trimmed.length <= max) { "${label}不能超过 $max 个字" }
            return trimmed
        }

        /** One ticket of GET /v1/complaints and of a ticket's detail. */
        @JvmStatic
        fun parseTicket(json: JSONObject): ComplaintTicket {
            val ticketId = json.getInt("ticketId")
            require(ticketId > 0) { "投诉编号无效" }
            // isNull is true both for a missing key and for JSON null, and either gives a null
            // videoId.
            val videoId = if (json.isNull("videoId")) null else json.getInt("videoId")
            require(videoId == null || videoId > 0) { "影片编号无效" }
            val createdAt = json.getLong("createdAt")
            require(createdAt > 0) { "投诉时间无效" }
            return ComplaintTicket(
                ticketId,
                requireBoundedText(64, AppLogger.requireString(json, "reason"), "投诉原因"),
                validateTicketStatus(AppLogger.requireString(json, "status")),
                videoId,
                AppLogger.optStringOrNull(json, "videoTitle"),
                AppLogger.optStringOrNull(json, "sessionId")?.let(::validateSessionId),
                json.getBoolean("unread"),
                createdAt,
                AppLogger.optLongOrNull(json, "updatedAt"),
            )
        }

        /** One message of a ticket: its sender, text, screenshot, time (epoch s) and id. */
        @JvmStatic
        fun parseMessage(json: JSONObject): FeedbackMessage {
            val sender = AppLogger.requireString(json, "sender")
            require(sender in MESSAGE_SENDERS) { "投诉消息发送者无效" }
            val content = AppLogger.requireString(json, "content")
            require(content.isNotBlank()) { "投诉消息内容无效" }
            val createdAt = json.getLong("createdAt")
            require(createdAt > 0) { "投诉消息时间无效" }
            val messageId = if (json.isNull("messageId")) null else json.getInt("messageId")
            require(messageId == null || messageId > 0) { "投诉消息编号无效" }
            return FeedbackMessage(sender, content, AppLogger.optStringOrNull(json, "screenshot"), createdAt, messageId)
        }

        /** A pending redemption's idempotency key (a random UUID): the pattern PendingRedemptionCodec checks. */
        @JvmField
        val IDEMPOTENCY_KEY_PATTERN: Regex = PendingRedemptionCodec.idempotencyKeyPattern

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
            // Checked after building. A missing field fails with JSONException, and a bad value
            // fails with IllegalStateException. For example, threshold 5 allows clicksToNextPoint
            // 0 to 5.
            val valid = SHARE_ID_PATTERN.matches(share.shareId) && share.videoId > 0 &&
                share.shareUrl.startsWith("https://") && share.validVisitors >= 0 && share.awardedPoints >= 0 &&
                share.clickThreshold >= 1 && share.clicksToNextPoint in 0..share.clickThreshold && share.expiresAt > 0
            if (!valid) throw IllegalStateException("分享信息无效")
            return share
        }

        /** The account's points and referral counts, with its ledger (newest first as the server gives it). */
        @JvmStatic
        fun parseReferralSummary(json: JSONObject): ReferralSummary {
            val ledger = ArrayList<LedgerEntry>()
            val items = json.getJSONArray("ledger")
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                // A ledger entry without a videoId gets 0, and one without a note gets an empty
                // string.
                ledger.add(LedgerEntry(item.getInt("delta"), AppLogger.requireString(item, "type"), item.optInt("videoId", 0),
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
            // == on the nullable ids matches null only with null. For a day pass, a missing
            // accessUntil counts as 0 and fails.
            val valid = redemption.type == type && redemption.videoId == videoId && redemption.spentPoints == expectedCost &&
                redemption.points >= 0 && (type != "day" || (redemption.accessUntil ?: 0L) > 0L)
            if (!valid) throw IllegalStateException("兑换结果无效")
            return redemption
        }

        /**
         * 1 shl 20 is 1,048,576 bytes, 1 MiB.
         */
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
            // A body that is not JSON is treated as empty, so every field below falls back to its
            // default.
            val json = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
            val errorCode = json.optString("errorCode").ifBlank { "HTTP_$status" }
            val message = json.optString("message").ifBlank { "服务请求失败（$status）" }
            // Without a retryable field, 408, 429 and any status of 500 or more count as
            // retryable. For example, 503 does and 404 does not.
            val retryable = json.optBoolean("retryable", status == 408 || status == 429 || status >= 500)
            // optLong gives 0 for a value that is not a number. That, like 7200, falls outside 1
            // to 3600 and becomes null.
            val retryAfter = if (json.isNull("retryAfter")) null else json.optLong("retryAfter").takeIf { it in 1..3600 }
            return DsApiException(status, errorCode, message, retryable, retryAfter)
        }
    }
}
