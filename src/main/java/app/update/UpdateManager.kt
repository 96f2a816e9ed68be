/*
 * Checks a remote release manifest, downloads the APK it names into an app-private cache
 * directory, verifies the APK and builds the intent that installs it. checkUpdate fetches and
 * parses the manifest, fills in the APK address from the download base, and turns every outcome
 * into UpToDate, UpdateAvailable or UpdateFailed. findVerifiedApk and prepareVerifiedApk both hold
 * updateMutex, so calls through them run one at a time. The download goes into a release-specific
 * .part.apk file and is hashed while it is written. The file is then checked against the installed
 * app's package name, version and signing certificates, and only after that is it atomically moved
 * to the final name that createInstallIntent accepts.
 */
package app.update

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.bootstrap.UserAgentProvider
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.ResponseBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * downloadBase is read again on every check, so a changed base takes effect on the next call;
 * clientProvider supplies the manifest client and the template for buildHttpClient, while
 * httpClient is touched only by close.
 */
class UpdateManager(
    context: Context,
    @JvmField val downloadBase: () -> String,
    private val clientProvider: () -> OkHttpClient,
    private val httpClient: OkHttpClient?,
) : Closeable {
    /**
     * Keeps the application context, so this long-lived object does not keep a shorter-lived
     * context such as an Activity reachable.
     */
    @JvmField val context: Context = context.applicationContext
    val manifestVerifier = UpdateManifestVerifier(this.context)
    private val updateMutex = Mutex()
    /**
     * Not created here; getUpdatesDirectory creates it on first use and checks it on every use.
     */
    private val updatesDir = File(this.context.cacheDir, "updates")

    /**
     * Never throws for ordinary failures; they come back as UpdateFailed, with an existing
     * UpdateException kept as it is and any other exception wrapped.
     */
    suspend fun checkUpdate(): UpdateResult =
        try {
            withContext(Dispatchers.IO) {
                // The manifest is the release file under /download/ on the configured download base.
                val baseUrl = downloadBase().toHttpUrl()
                val manifestUrl = baseUrl.newBuilder().addPathSegment("download").addPathSegment("kuaibo-release.json").build()
                val request = buildRequest(manifestUrl, "application/json", null)
                clientProvider().newCall(request).execute().use { response ->
                    if (response.code != 200) {
                        throw IllegalArgumentException("更新服务返回 HTTP ${response.code}")
                    }
                    // If the provided client followed a redirect, response.request.url is no
                    // longer manifestUrl and the check throws, so a manifest is read only from the
                    // exact address requested.
                    verifyResponseAddress(response.request.url, manifestUrl)
                    val body = requireNotNull(response.body)
                    checkManifestMediaType(body.contentType())
                    val release = manifestVerifier.parseManifest(readManifest(body))
                    // The APK address is always rebuilt from the same base the manifest came from,
                    // not taken as a full URL from the manifest.
                    release.apkUrl = apkUrlOf(baseUrl, release)
                    // An equal or lower versionCode is up to date; only a newer release is offered.
                    if (release.versionCode <= getCurrentVersionCode()) {
                        return@use UpToDate
                    }
                    // Runs only for a newer release, so an old or equal manifest is reported as
                    // UpToDate without its signature being checked.
                    validateRelease(release)
                    UpdateAvailable(release)
                }
            }
        } catch (failure: CancellationException) {
            // Rethrown before the generic catch, so cancelling the caller's coroutine still
            // cancels it instead of being reported as a failed check.
            throw failure
        } catch (failure: Exception) {
            UpdateFailed(
                failure as? UpdateException
                    ?: UpdateException("检查更新失败", failure),
            )
        }

    /**
     * Returns a package only if the final file already matches the release; a mismatching file is
     * deleted by loadCachedUpdate, so this lookup can remove cache files.
     */
    suspend fun findVerifiedApk(info: UpdateInfo): UpdatePackage? =
        updateMutex.withLock {
            withContext(Dispatchers.IO) {
                validateRelease(info)
                val directory = getUpdatesDirectory()
                loadCachedUpdate(File(directory, "kuaibo-${info.versionName}.apk"), info)
            }
        }

    /**
     * Under the mutex, validates the release, clears other cached APKs, reuses a matching final
     * file if there is one, and otherwise downloads or resumes into the part file, verifies it and
     * moves it into place.
     */
    suspend fun prepareVerifiedApk(
        info: UpdateInfo,
        listener: (UpdateProgress) -> Unit,
    ): UpdatePackage =
        updateMutex.withLock {
            withContext(Dispatchers.IO) {
                validateRelease(info)
                val directory = getUpdatesDirectory()
                val apkFile = File(directory, "kuaibo-${info.versionName}.apk")
                // The part name carries versionCode and the first 12 hex characters of the digest,
                // so bytes from a different release are never resumed into this one.
                val partFile = File(directory, buildPartFileName(info))
                // Runs before the cache lookup, so only this release's final and part files
                // survive.
                deleteStaleUpdates(directory, apkFile, partFile)
                val cached = loadCachedUpdate(apkFile, info)
                if (cached != null) {
                    return@withContext cached
                }
                // This coroutine's context is passed down so the blocking copy loop can stop when
                // the caller is cancelled.
                downloadUpdate(info.apkUrl, info, partFile, buildHttpClient(), listener, coroutineContext)
                // Verified before the move, so the final name is only ever given to an archive
                // that passed every check.
                verifyArchivePackage(info, partFile)
                // ATOMIC_MOVE means the final name never points at a half-written file; if the
                // file system cannot move atomically, Files.move throws instead of copying.
                Files.move(
                    partFile.toPath(),
                    apkFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
                UpdatePackage(info, apkFile)
            }
        }

    /**
     * Opens the system screen where the user allows this app to install unknown apps.
     */
    fun createUnknownSourcesIntent(): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
        }

    /**
     * Only the client passed to the constructor is shut down; clients from clientProvider or
     * buildHttpClient are left as they are.
     */
    override fun close() {
        httpClient?.let { client ->
            client.dispatcher.cancelAll()
            client.connectionPool.evictAll()
            client.dispatcher.executorService.shutdown()
        }
    }

    /**
     * Deletes every regular file in the directory whose name ends in .apk (which includes
     * .part.apk), except retained and partial; the first failed delete throws and leaves the
     * remaining files in place.
     */
    fun deleteStaleUpdates(
        directory: File,
        retained: File?,
        partial: File,
    ) {
        val files = directory.listFiles().orEmpty()
        val stale =
            files.filter { file ->
                file != retained &&
                    file != partial &&
                    file.isFile &&
                    (
                        file.name.endsWith(".part.apk") ||
                            file.name.endsWith(".apk")
                        )
            }
        for (file in stale) {
            if (!file.delete()) {
                throw IOException("无法清理旧更新缓存")
            }
        }
    }

    private fun downloadUpdate(
        url: HttpUrl,
        info: UpdateInfo,
        file: File,
        client: OkHttpClient,
        listener: (UpdateProgress) -> Unit,
        coroutineContext: CoroutineContext,
    ) {
        // Resumes from the length of the existing part file, or from zero if there is none.
        var downloaded = file.takeIf(File::isFile)?.length() ?: 0L
        // A part file longer than the release size cannot be a prefix of it, so it is dropped and
        // the download restarts.
        if (downloaded < 0L || downloaded > info.size) {
            if (file.exists() && !file.delete()) {
                throw IOException("无法清理无效更新临时文件")
            }
            downloaded = 0L
        }
        // A complete part file whose digest matches is reported as finished and returned without
        // any network request; a complete one with a wrong digest is deleted and fetched again.
        if (downloaded == info.size) {
            if (sha256Hex(file) == info.sha256) {
                listener(UpdateProgress(downloaded, info.size, true))
                return
            }
            if (!file.delete()) {
                throw IOException("无法清理摘要错误的更新临时文件")
            }
            downloaded = 0L
        }
        val request =
            buildRequest(
                url,
                "application/vnd.android.package-archive, application/octet-stream;q=0.8",
                downloaded.takeIf { it > 0L },
            )
        val call = client.newCall(request)
        // Cancelling the coroutine cancels the blocking HTTP call as well.
        val cancellation =
            coroutineContext[Job]?.invokeOnCompletion { call.cancel() }
        try {
            call.execute().use { response ->
                verifyResponseAddress(response.request.url, url)
                val body = response.body ?: throw IOException("更新文件为空")
                checkMimeType(body.contentType())
                // When resolveResume says the response does not continue the existing bytes,
                // downloaded resets and the file is opened without append, which truncates it.
                val resume =
                    ResumeRangeChecker.resolveResume(
                        downloaded,
                        info.size,
                        response.code,
                        response.headers["Content-Range"],
                    )
                if (!resume.append) {
                    downloaded = 0L
                }
                val declaredLength = body.contentLength()
                // A known length must equal the remaining bytes: size 1000 resumed at 400 must
                // declare 600. -1 means the server gave no length, and the copy loop enforces the
                // size instead.
                if (declaredLength != -1L && declaredLength != info.size - downloaded) {
                    throw IllegalArgumentException("更新文件声明大小不一致")
                }
                // Releases over 256 MiB are refused.
                if (info.size > 256L * 1024L * 1024L) {
                    throw IllegalArgumentException("更新文件过大")
                }
                val digest = MessageDigest.getInstance("SHA-256")
                // When appending, the bytes already on disk are hashed first, so the final digest
                // covers the whole file and not just this response.
                if (resume.append) {
                    digestFile(file, digest)
                }
                listener(UpdateProgress(downloaded, info.size, resume.append))
                FileOutputStream(file, resume.append).use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var lastProgress = 0L
                        while (true) {
                            // Throws CancellationException once the coroutine is cancelled, which
                            // ends the copy between chunks.
                            coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) {
                                break
                            }
                            if (read == 0) {
                                continue
                            }
                            downloaded += read
                            // Checked before the write, so the file never grows past the release
                            // size or the 256 MiB limit.
                            if (
                                downloaded > info.size ||
                                downloaded > 256L * 1024L * 1024L
                            ) {
                                throw IllegalArgumentException("更新文件超过声明大小")
                            }
                            digest.update(buffer, 0, read)
                            output.write(buffer, 0, read)
                            val now = System.nanoTime()
                            // Progress is reported at most about every 250 ms, but the chunk that
                            // reaches the full size is always reported.
                            if (
                                downloaded != info.size &&
                                now - lastProgress < 250_000_000L
                            ) {
                                continue
                            }
                            listener(
                                UpdateProgress(downloaded, info.size, resume.append),
                            )
                            lastProgress = now
                        }
                    }
                    output.flush()
                    // Forces the bytes to storage before the archive is verified and renamed.
                    output.fd.sync()
                }
                if (downloaded != info.size) {
                    throw IllegalArgumentException("更新文件大小不一致")
                }
                // Compares lowercase hex, so info.sha256 must also be lowercase hex to match.
                if (digest.digest().joinToString("") { "%02x".format(it) } != info.sha256) {
                    throw IllegalArgumentException("更新文件摘要不一致")
                }
            }
        } catch (failure: IOException) {
            // An IOException caused by the call being cancelled becomes a CancellationException
            // here; other I/O failures are rethrown unchanged.
            coroutineContext.ensureActive()
            throw failure
        } finally {
            // Removes the completion handler, so a finished download does not keep a reference to
            // the call.
            cancellation?.dispose()
        }
    }

    // The names ApkDownloadJob.kt, another form of prepareVerifiedApk, reads these by.
    val serverUrl: Lazy<String> get() = lazy(downloadBase)

    fun updateDir(): File = getUpdatesDirectory()

    fun tempFileName(info: UpdateInfo): String = buildPartFileName(info)

    fun findVerifiedPackage(file: File, info: UpdateInfo): UpdatePackage? = loadCachedUpdate(file, info)

    /** Downloads the request's URL into file, resuming what is there (downloadUpdate builds the ranged request). */
    suspend fun downloadUpdate(request: Request, info: UpdateInfo, file: File, client: OkHttpClient, listener: (Any?) -> Any?) {
        // The caller's listener is wrapped to fit the progress type, and the current coroutine
        // context supplies cancellation.
        downloadUpdate(request.url, info, file, client, { progress -> listener(progress) }, currentCoroutineContext())
    }

    private fun buildPartFileName(info: UpdateInfo): String =
        "kuaibo-${info.versionName}-${info.versionCode}-${info.sha256.take(12)}.part.apk"

    /**
     * Returns null when there is no file, returns a package when size, digest and archive checks
     * all pass, and otherwise deletes the file.
     */
    private fun loadCachedUpdate(
        file: File,
        info: UpdateInfo,
    ): UpdatePackage? {
        if (!file.isFile) {
            return null
        }
        // If the archive check fails, the file is deleted and the original error rethrown, with a
        // failed delete attached as a suppressed exception.
        if (file.length() == info.size && sha256Hex(file) == info.sha256) {
            return try {
                this.verifyArchivePackage(info, file)
                UpdatePackage(info, file)
            } catch (failure: Exception) {
                if (!file.delete()) {
                    failure.addSuppressed(IOException("无法清理无效更新缓存"))
                }
                throw failure
            }
        }
        // A file with the wrong size or digest is removed and reported as absent; an undeletable
        // one throws.
        if (!file.delete()) {
            throw IOException("无法清理无效更新缓存")
        }
        return null
    }

    /**
     * Checks the manifest signature with the verifier's public key and base64 decoder, then
     * requires the fixed package name and a versionCode above the installed one; each check throws
     * IllegalArgumentException or whatever verifySignature throws.
     */
    fun validateRelease(info: UpdateInfo) {
        UpdateManifestRules.verifySignature(info, manifestVerifier.publicKey, manifestVerifier::decodeBase64)
        if (info.packageName != "org.vellevia.ds") {
            throw IllegalArgumentException("更新包名无效")
        }
        if (info.versionCode <= getCurrentVersionCode()) {
            throw IllegalArgumentException("更新版本不高于当前版本")
        }
    }

    /**
     * Redirects are off, so the response URL that verifyResponseAddress compares is the one
     * requested; the read timeout applies to each read, and the call timeout caps the whole
     * download at 15 minutes.
     */
    fun buildHttpClient(): OkHttpClient {
        val builder = clientProvider().newBuilder()
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.callTimeout(15L, TimeUnit.MINUTES)
        return builder.build()
    }

    private fun buildRequest(
        url: HttpUrl,
        accept: String,
        range: Long?,
    ): Request {
        val builder = Request.Builder()
        builder.url(url)
        builder.header("Accept", accept)
        // Asks for the raw bytes, so Content-Length, Range offsets and the computed digest all
        // refer to the same bytes as the release size and sha256.
        builder.header("Accept-Encoding", "identity")
        builder.header("Cache-Control", "no-store")
        builder.header("Pragma", "no-cache")
        builder.header("User-Agent", UserAgentProvider.get())
        // Open-ended range: the server is asked for everything from that offset to the end.
        range?.let { value -> builder.header("Range", "bytes=$value-") }
        builder.get()
        return builder.build()
    }

    private fun verifyResponseAddress(
        actual: HttpUrl,
        expected: HttpUrl,
    ) {
        // The full-URL comparison already requires an exact match, including path and query.
        if (
            actual != expected ||
            actual.scheme != expected.scheme ||
            actual.host != expected.host ||
            actual.port != expected.port
        ) {
            throw IllegalArgumentException("更新响应地址无效")
        }
    }

    /**
     * Parameters such as charset are ignored and case is folded; a missing content type gives
     * null, which is not in the set and fails.
     */
    private fun checkMimeType(mediaType: MediaType?) {
        val value =
            mediaType?.let { "${it.type}/${it.subtype}".lowercase(Locale.ROOT) }
        if (value !in apkMimeTypes) {
            throw IllegalArgumentException("更新文件类型无效")
        }
    }

    /**
     * The manifest must be typed application/json; the charset may be missing or must be UTF-8.
     */
    private fun checkManifestMediaType(mediaType: MediaType?) {
        if (
            mediaType == null ||
            mediaType.type != "application" ||
            mediaType.subtype != "json"
        ) {
            throw IllegalArgumentException("更新清单类型无效")
        }
        val charset = mediaType.charset()
        if (charset != null && charset != Charsets.UTF_8) {
            throw IllegalArgumentException("更新清单字符集无效")
        }
    }

    /** The manifest body: at most 64 KiB, decoded as strict UTF-8 (a malformed byte fails). */
    private fun readManifest(body: ResponseBody): String {
        // A length of -1 (unknown) passes this check, so the read loop enforces the same 64 KiB
        // cap.
        if (body.contentLength() > 65536L) {
            throw IllegalArgumentException("更新清单过大")
        }
        val bytes = ByteArrayOutputStream()
        body.byteStream().use { input ->
            val buffer = ByteArray(4096)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (bytes.size() + read > 65536) {
                    throw IllegalArgumentException("响应内容过大")
                }
                bytes.write(buffer, 0, read)
            }
        }
        return Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes.toByteArray()))
            .toString()
    }

    /** The APK's address: the download base the manifest came from, plus the signed apkPath. */
    private fun apkUrlOf(baseUrl: HttpUrl, info: UpdateInfo): HttpUrl =
        baseUrl.newBuilder().addPathSegments(info.apkPath.removePrefix("/")).build()

    /**
     * Refuses anything that is not a regular file or is over 256 MiB before reading it.
     */
    private fun sha256Hex(file: File): String {
        if (!file.isFile || file.length() > 256L * 1024L * 1024L) {
            throw IllegalArgumentException("更新缓存文件无效")
        }
        val digest = MessageDigest.getInstance("SHA-256")
        digestFile(file, digest)
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Parses the APK with PackageManager and requires the fixed package name, the release's
     * versionCode and versionName, and exactly the same set of signing certificate hashes as the
     * installed app.
     */
    fun verifyArchivePackage(
        info: UpdateInfo,
        file: File,
    ) {
        val packageManager = context.packageManager
        val archive =
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageArchiveInfo(
                    file.absolutePath,
                    PackageManager.PackageInfoFlags.of(
                        PackageManager.GET_SIGNING_CERTIFICATES.toLong(),
                    ),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageArchiveInfo(
                    file.absolutePath,
                    PackageManager.GET_SIGNING_CERTIFICATES,
                )
            } ?: throw IllegalArgumentException("无法解析更新安装包")
        if (archive.packageName != "org.vellevia.ds") {
            throw IllegalArgumentException("更新安装包包名不一致")
        }
        if (archive.longVersionCode != info.versionCode) {
            throw IllegalArgumentException("更新安装包版本号不一致")
        }
        if (archive.versionName != info.versionName) {
            throw IllegalArgumentException("更新安装包版本名称不一致")
        }
        val installed = getSignatureHashes(getInstalledPackageInfo(packageManager, true))
        val downloaded = getSignatureHashes(archive)
        // An empty installed set fails too, so two archives that both report no signers never
        // count as matching.
        if (installed.isEmpty() || installed != downloaded) {
            throw IllegalArgumentException("更新安装包签名证书不一致")
        }
    }

    /**
     * Hashes each content signer certificate with SHA-256; a null signingInfo gives an empty set.
     */
    private fun getSignatureHashes(info: PackageInfo): LinkedHashSet<String> {
        val signers = info.signingInfo?.apkContentsSigners.orEmpty()
        return signers.mapTo(LinkedHashSet()) { signature ->
            MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Feeds the whole file into the caller's digest without finishing it, so the caller can go on
     * adding bytes or complete it.
     */
    private fun digestFile(
        file: File,
        digest: MessageDigest,
    ) {
        file.inputStream().buffered().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (read > 0) {
                    digest.update(buffer, 0, read)
                }
            }
        }
    }

    /**
     * Builds the install intent only for a verified file that lies directly in the updates
     * directory under the final name for its version.
     */
    fun createInstallIntent(verifiedApk: UpdatePackage): Intent {
        val file =
            verifiedApk.file
                .canonicalFile
        // Both sides are canonical, so symlinks or .. in the path cannot place the file outside
        // the directory while passing the parent check.
        val directory = getUpdatesDirectory().canonicalFile
        if (!file.isFile || file.parentFile != directory) {
            throw IllegalArgumentException("已验证更新文件不存在")
        }
        if (file.name != "kuaibo-${verifiedApk.info.versionName}.apk") {
            throw IllegalArgumentException("已验证更新文件名无效")
        }
        val uri =
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant covers the URIs in data and clipData, so setting clipData as well
            // lets the installer open the file.
            clipData = ClipData.newRawUri("Kuaibo update", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Used by checkUpdate and validateRelease; throws if the running app does not have the fixed
     * package name.
     */
    fun getCurrentVersionCode(): Long {
        val packageManager = context.packageManager
        val info = getInstalledPackageInfo(packageManager, false)
        if (info.packageName != "org.vellevia.ds") {
            throw IllegalArgumentException("当前安装包名无效")
        }
        return info.longVersionCode
    }

    /**
     * Asks for signing certificates only when the caller needs them, which is the check in
     * verifyArchivePackage.
     */
    fun getInstalledPackageInfo(
        packageManager: PackageManager,
        includeSignatures: Boolean,
    ): PackageInfo =
        if (Build.VERSION.SDK_INT >= 33) {
            packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(
                    (
                        if (includeSignatures) {
                            PackageManager.GET_SIGNING_CERTIFICATES
                        } else {
                            0
                        }
                        ).toLong(),
                ),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(
                context.packageName,
                if (includeSignatures) {
                    PackageManager.GET_SIGNING_CERTIFICATES
                } else {
                    0
                },
            )
        }

    /**
     * Creates the directory if needed, then requires it to be a directory whose canonical parent
     * is the app's cache directory.
     */
    fun getUpdatesDirectory(): File {
        if (!updatesDir.exists() && !updatesDir.mkdirs()) {
            throw IOException("无法创建更新缓存目录")
        }
        if (!updatesDir.isDirectory) {
            throw IllegalArgumentException("更新缓存目录无效")
        }
        val directory = updatesDir.canonicalFile
        // If updates is a symlink to somewhere else, its canonical parent is no longer cacheDir
        // and this throws.
        if (directory.parentFile != context.cacheDir.canonicalFile) {
            throw IllegalArgumentException("更新缓存目录越界")
        }
        return directory
    }

    companion object {
        /**
         * Accepted APK content types, compared by checkMimeType after lowercasing and dropping
         * parameters.
         */
        @JvmField val apkMimeTypes =
            setOf("application/vnd.android.package-archive", "application/octet-stream")

        // The static forms FindVerifiedApkFunction, the Java form of findVerifiedApk, calls.
        @JvmStatic
        fun validateRelease(manager: UpdateManager, info: UpdateInfo) = manager.validateRelease(info)

        @JvmStatic
        fun loadCachedUpdate(manager: UpdateManager, file: File, info: UpdateInfo): UpdatePackage? = manager.loadCachedUpdate(file, info)

        // And those UpdateManifestFetcher, the Java form of checkUpdate, calls.
        @JvmStatic
        fun buildRequest(manager: UpdateManager, url: HttpUrl, accept: String, range: Long?): Request = manager.buildRequest(url, accept, range)

        @JvmStatic
        fun verifyResponseAddress(manager: UpdateManager, actual: HttpUrl, expected: HttpUrl) = manager.verifyResponseAddress(actual, expected)

        @JvmStatic
        fun checkManifestMediaType(manager: UpdateManager, mediaType: MediaType?) = manager.checkManifestMediaType(mediaType)
    }
}
