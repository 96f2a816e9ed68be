package app.purchase

import app.update.UpToDate
import app.update.UpdateAvailable
import app.update.UpdateFailed
import app.update.UpdateManager
import app.update.UpdateResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

/**
 * Checks for an update and hands the checked manager to the activity's dialog when one is available.
 */
class RepairVersionCheckTask(
    private val activity: MainActivity
) {
    /** The form a launch is given (DialogButtonListener 0): the completion is the launch's own, so it is unused. */
    constructor(activity: MainActivity, completion: Continuation<*>?) : this(activity)

    /** run() as the body of a launch. */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { run() }

    /**
     * Both network steps run on IO; the dialog and the messages are shown back in the caller's
     * context.
     */
    suspend fun run() {
        var manager: UpdateManager? = null
        var result: UpdateResult? = null
        try {
            manager = withContext(Dispatchers.IO) {
                NetworkClientCoroutine(activity).run(this)
            }
            result = withContext(Dispatchers.IO) {
                // Runs only after a manager was built; if building it fails, nothing is left to
                // close.
                RemoteFetchTask(manager).run(this)
            }
            when (result) {
                is UpdateAvailable -> {
                    // Closes any dialog state already held before it is replaced, so only one is
                    // ever open.
                    activity.repairUpdateManager?.close()
                    // A non-null local copy is kept because manager is cleared on the next line.
                    val ready = manager
                    activity.repairUpdateManager = ready
                    // Ownership moves to the activity, so the finally block must not close it.
                    manager = null
                    activity.showUpdateDialog(
                        checkState = checkNotNull(ready),
                        info = result.info
                    )
                }
                UpToDate -> activity.showMessage("当前没有可用的修复版本")
                is UpdateFailed -> activity.showMessage("修复版本检查失败，请稍后重试")
            }
        } catch (error: Throwable) {
            // Cancellation is not reported as a connection error; the finally block still runs.
            if (error is CancellationException) throw error
            activity.showMessage("无法连接更新服务，请稍后重试")
        } finally {
            // Still set only when no dialog took ownership, so a failed or up-to-date check closes
            // it here.
            manager?.close()
            // Runs on every outcome, including failure, so the user can always retry.
            activity.binding.updateButton.isEnabled = true
            activity.binding.statusText.text = "启动失败，请重试"
        }
    }
}
