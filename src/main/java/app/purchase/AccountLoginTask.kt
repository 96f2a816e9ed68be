/*
 * Submits a login or account binding for the entered phone and password while holding the
 * activity's accountMutex, so it never overlaps other code that holds the same lock. The account
 * call runs on the IO dispatcher. On success the loading dialog closes and MainActivity receives
 * the user. On failure the dialog becomes dismissable again and the submit button is re-enabled.
 */
package app.purchase

import android.app.Dialog
import app.account.EntrySource
import app.binding.AuthFormViews
import app.bootstrap.CredentialSaveException
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// 登录动作：在账号锁内提交登录或绑定，成功后关闭加载框并交给 MainActivity 处理
internal class AccountLoginTask(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val binding: AuthFormViews,
    private val authMode: LoginMode,
    private val source: EntrySource,
    private val phone: String,
    private val password: String,
) {
    /** run() as the body of a launch (the form's submit, FormSubmitListener). */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { run() }

    suspend fun run() {
        try {
            activity.accountMutex.withLock {
                try {
                    // An item id is attached only for a paywall login made while the player screen
                    // is showing. For example, PAYWALL on Screen.PLAYER passes currentItem's id
                    // (null if there is none), and any other combination passes null.
                    val itemId = if (source == EntrySource.PAYWALL && activity.currentScreen == Screen.PLAYER) {
                        activity.currentItem?.id
                    } else {
                        null
                    }
                    val user = withContext(Dispatchers.IO) {
                        RegisterAccountAction(
                            authMode, activity, phone, password, itemId, null
                        ).invoke()
                    }
                    // The dialog closes before onLoginSuccess runs, and both happen while the lock
                    // is still held.
                    dialog.dismiss()
                    MainActivity.onLoginSuccess(activity, user, authMode, source)
                } catch (_: CredentialSaveException) {
                    // 配置异常：交给 MainActivity 处理后恢复表单的可操作状态
                    MainActivity.restoreAccountCredential(activity, authMode, source, AuthFormAction(1, binding))
                    // Controls are restored only if the dialog is still on screen, and this path
                    // leaves the message text unchanged.
                    if (dialog.isShowing) {
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        binding.submitButton.isEnabled = true
                        binding.submitButton.alpha = 1f
                    }
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of being
            // reported as a failed login.
            throw error
        } catch (error: Throwable) {
            // Any other failure, including one thrown inside the lock, arrives here after the lock
            // is released.
            if (dialog.isShowing) {
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                binding.submitButton.isEnabled = true
                binding.submitButton.alpha = 1f
                // REGISTER mode falls back to the binding-failure text, and every other mode falls
                // back to the login-failure text.
                binding.messageView.text = MainActivity.extractErrorMessage(
                    activity,
                    error,
                    fallbackMsg = if (authMode == LoginMode.REGISTER) "绑定失败，请稍后重试" else "登录失败，请检查手机号和密码",
                )
            }
        }
    }
}
