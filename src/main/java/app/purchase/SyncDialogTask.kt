package app.purchase

import android.app.Dialog
import app.account.EntrySource
import app.bootstrap.RuntimeConfigException as ResultCodeException
import app.binding.DialogBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import app.purchase.LoginMode as ResultUtils
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun MainActivity.syncDialogTask(dialog: Dialog, view: DialogBinding, request: EntrySource, token: String) {
    runCatching {
        // Serialises redemption with other data store writers.
        dataStoreLock.withLock {
            try {
                val account = withContext(Dispatchers.IO) { redeemCode(token) }
                dialog.dismiss()
                saveSession(account, ResultUtils.LINK_WEB_CODE, request)
            } catch (error: ResultCodeException) {
                showAuthDialog(ResultUtils.LINK_WEB_CODE, request) { message -> view.message.text = message }
                if (dialog.isShowing) {
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    view.submitButton.isEnabled = true
                    view.submitButton.alpha = 1f
                }
            }
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // Other failures restore the dialog controls and show the error message.
        if (dialog.isShowing) {
            dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        view.submitButton.isEnabled = true
        view.submitButton.alpha = 1f
            view.message.text = extractErrorMessage(error, "同步失败，请检查网站购买口令")
        }
    }
}

/**
 * The sync as the coroutine block that the code dialog's submit (ClickHandler kind 0) launches; the
 * completion argument is the one such a block is built with, and launch hands in its own.
 */
class SyncDialogTask(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val view: DialogBinding,
    private val request: EntrySource,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.syncDialogTask(dialog, view, request, token)
}
