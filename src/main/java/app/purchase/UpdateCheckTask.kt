package app.purchase

import app.update.UpdateInfo
import app.update.UpdateManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

internal class UpdateCheckTask(
    private val activity: MainActivity,
    private val config: UpdateInfo,
    private val request: UpdateManager
) {
    /** The form a launch is given (UpdateInsetsListener): the completion is the launch's own, so it is unused. */
    constructor(activity: MainActivity, config: UpdateInfo, request: UpdateManager, completion: Continuation<*>?) :
        this(activity, config, request)

    /** run() as the body of a launch. */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { run() }

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            PrefetchCoroutine(request, config).load()
        }

        // When the download returns null, the earlier downloadedPackage is reused; the dialog is
        // shown only when neither exists.
        val targetFile = result ?: activity.downloadedPackage
        if (targetFile != null) {
            activity.downloadedPackage = targetFile
            activity.applyUpdate(targetFile)
        } else {
            activity.showMessage("更新包需要重新下载")
            activity.showUpdateDialog(request, config)
        }
    }
}
