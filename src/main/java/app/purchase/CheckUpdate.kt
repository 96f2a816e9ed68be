/*
 * Checks for an app update on the IO dispatcher and handles the result back on the caller's
 * context. An available update opens a dialog. Up-to-date and failed results show a message only
 * when the check was started by hand, so automatic checks stay silent unless an update exists.
 * CheckUpdate wraps the same call as a suspend lambda that a launch can run.
 */
package app.purchase

import app.update.UpdateAvailable
import app.update.UpdateFailed
import app.update.UpToDate
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

internal suspend fun MainActivity.checkUpdate(manual: Boolean) {
    when (val result = withContext(Dispatchers.IO) { fetchUpdateInfo() }) {
        is UpdateAvailable -> showUpdateDialog(updateManager, result.info)

        UpToDate -> if (manual) showMessage("当前已是最新版本")

        is UpdateFailed -> if (manual) showMessage("检查更新失败，请稍后重试")
    }
}

/** checkUpdate(manual) in the form a launch is given (MainActionClickListener 10, the manual check). */
internal class CheckUpdate(
    private val activity: MainActivity,
    private val manual: Boolean,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.checkUpdate(manual)

    /** checkUpdate(manual) as the body of a launch. */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { activity.checkUpdate(manual) }
}
