/*
 * Builds a coroutine body that validates a release, then reuses a verified APK for that version or
 * downloads to a temp file, verifies it and renames it into place. Cancellation is rethrown as is.
 */
package app.update

import android.system.Os
import app.net.downloadRequest
import app.net.parseUrl
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

fun apkDownloadJob(
    updater: UpdateManager,
    info: UpdateInfo,
    callback: (Any?) -> Any?,
): suspend CoroutineScope.() -> UpdatePackage = download@{
    try {
        updater.validateRelease(info)
        val request = downloadRequest(parseUrl(updater.serverUrl.value), info)
        val cacheDir = updater.updateDir()
        val tempFile = File(cacheDir, updater.tempFileName(info))
        val apkFile = File(cacheDir, "mediaplayer-" + info.versionName + ".apk")
        // Both files are passed here, and only the final APK after the rename.
        updater.deleteStaleUpdates(cacheDir, tempFile, apkFile)
        val existing = updater.findVerifiedPackage(apkFile, info)
        if (existing != null) return@download existing
        try {
            updater.downloadUpdate(request, info, tempFile, updater.buildHttpClient(), callback)
            updater.verifyArchivePackage(info, tempFile)
            // Both paths share the update directory, so the rename moves the verified file onto
            // the APK name in one step.
            Os.rename(tempFile.absolutePath, apkFile.absolutePath)
            updater.deleteStaleUpdates(cacheDir, null, apkFile)
            UpdatePackage(info, apkFile)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // 参数非法或文件超出预期大小时删除临时文件
            if (
                (error is IllegalArgumentException || tempFile.length() > info.size) &&
                tempFile.exists() &&
                !tempFile.delete()
            ) {
                // The cleanup failure rides along as suppressed, so the original error still
                // propagates.
                error.addSuppressed(IOException("无法清理无效更新临时文件"))
            }
            throw error
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // An UpdateException passes through unchanged, and anything else gets wrapped.
        throw error as? UpdateException ?: UpdateException("下载更新失败", error)
    }
}
