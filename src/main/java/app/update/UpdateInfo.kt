package app.update

import okhttp3.HttpUrl

/**
 * One release as its signed manifest gives it (UpdateManifestVerifier checks every field and the
 * signature). [apkUrl] is where the APK is fetched: the download base the manifest came from plus
 * [apkPath], set when the check binds the release to that base.
 */
data class UpdateInfo(
    @JvmField val version: Int,
    @JvmField val packageName: String,
    @JvmField val versionCode: Long,
    @JvmField val versionName: String,
    @JvmField val apkPath: String,
    @JvmField val sizeBytes: Long,
    @JvmField val sha256: String,
    @JvmField val mandatory: Boolean,
    @JvmField val publishedAt: String,
    @JvmField val releaseNotes: String,
    @JvmField val signature: String,
) {
    /** A mandatory release can't be skipped: the dialog comes back until it is installed. */
    @JvmField val forced: Boolean = mandatory

    /**
     * The same value as sizeBytes, under the name other callers read.
     */
    val size: Long get() = sizeBytes

    /**
     * Unset until the check binds the release to its base. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apkUrl: HttpUrl
}
