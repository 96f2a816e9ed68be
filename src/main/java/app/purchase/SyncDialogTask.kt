/*
 * Redeems a web purchase code under dataStoreLock, then dismisses the dialog and saves the
 * session. A credential-save failure reopens auth and restores a still-showing dialog. Any other
 * failure except cancellation restores it and shows the error. SyncDialogTask wraps the same work
 * as a launchable block.
 */
package app.purchase

import android.app.Dialog
import app.account.EntrySource
import app.bootstrap.CredentialSaveException
import app.binding.DialogBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun MainActivity.syncDialogTask(dialog: Dialog, binding: DialogBinding, source: EntrySource, code: String) {
    runCatching {
        // The lock makes this redemption wait for every other holder of dataStoreLock.
        dataStoreLock.withLock {
            try {
                val account = withContext(Dispatchers.IO) { redeemCode(code) }
                dialog.dismiss()
                saveSession(account, LoginMode.LINK_WEB_CODE, source)
            } catch (error: CredentialSaveException) {
                showAuthDialog(LoginMode.LINK_WEB_CODE, source) { message -> binding.message.text = message }
                // If saving threw, the dialog is already dismissed, so only a still-showing dialog
                // is restored.
                if (dialog.isShowing) {
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    binding.submitButton.isEnabled = true
                    binding.submitButton.alpha = 1f
                }
            }
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        if (dialog.isShowing) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            binding.submitButton.isEnabled = true
            binding.submitButton.alpha = 1f
            binding.message.text = extractErrorMessage(error, "同步失败，请检查网站购买口令")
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
    private val binding: DialogBinding,
    private val source: EntrySource,
    private val code: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope and delegates to syncDialogTask.
     */
    override suspend fun invoke(scope: CoroutineScope) = activity.syncDialogTask(dialog, binding, source, code)
}
