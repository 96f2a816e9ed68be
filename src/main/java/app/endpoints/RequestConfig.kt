package app.endpoints

/**
 * The verified endpoint config: its version, the 1 to 3 API base URLs, the download base, whether the
 * proxy may be used, the raw JSON text it was read from (what the cache file holds) and whether its
 * signature was checked. The code also names it EntryConfig.
 */
data class RequestConfig(
    @JvmField val version: Int,
    @JvmField val apiBases: List<String>,
    @JvmField val downloadBase: String,
    @JvmField val proxyEnabled: Boolean,
    @JvmField val raw: String,
    @JvmField val verified: Boolean,
)
