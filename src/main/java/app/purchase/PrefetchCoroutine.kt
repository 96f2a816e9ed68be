package app.purchase

import app.update.UpdateInfo
import app.update.UpdateManager
import app.update.UpdatePackage

/** Finds the release's already downloaded and verified APK, without the network (null when there is none). */
internal class PrefetchCoroutine(
    private val manager: UpdateManager,
    private val info: UpdateInfo,
) {
    /**
     * Suspends in the caller's context; ResumeInstallTask moves this call onto the IO dispatcher.
     */
    suspend fun load(): UpdatePackage? = manager.findVerifiedApk(info)
}
