package app.purchase

import app.update.UpdateInfo
import app.update.UpdateManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

/**
 * Installs an APK that was already verified, or shows the update dialog again when none is on
 * disk.
 */
internal class ResumeInstallTask(
    private val activity: MainActivity,
    private val info: UpdateInfo,
    private val manager: UpdateManager
) {
    /** The form a launch is given (UpdateInsetsListener): the completion is the launch's own, so it is unused. */
    constructor(activity: MainActivity, info: UpdateInfo, manager: UpdateManager, completion: Continuation<*>?) :
        this(activity, info, manager)

    /** run() as the body of a launch. */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { run() }

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            // Looked up on IO because the check reads files; the network is not used.
            PrefetchCoroutine(manager, info).load()
        }

        // When the download returns null, the earlier downloadedPackage is reused; the dialog is
        // shown only when neither exists.
        val targetFile = result ?: activity.downloadedPackage
        if (targetFile != null) {
            // Stored before applyUpdate so that a later resume can reuse it.
            activity.downloadedPackage = targetFile
            activity.applyUpdate(targetFile)
        } else {
            activity.showMessage("更新包需要重新下载")
            activity.showUpdateDialog(manager, info)
        }
    }
}
