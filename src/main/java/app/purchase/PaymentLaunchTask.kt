/*
 * Opens a purchase session for the record shown in the player and sends the user to the payment
 * page. The task runs as a suspend block on the launching scope and fetches the session through
 * PaymentSessionCoroutine on the IO dispatcher. It then acts only if activity.downloadJob is still
 * this coroutine's Job, so a replaced or cleared job turns the result into a no-op. On success it
 * saves the pending purchase, then starts the payment intent. A stale result dismisses the dialog,
 * and a failure re-enables it with an error.
 */
package app.purchase

import android.view.View
import app.bootstrap.PayChannel
import app.bootstrap.Product
import app.json.ActivityState
import app.payment.FileStore
import app.payment.PaymentRecord
import app.sheet.InfoDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import kotlin.coroutines.Continuation

internal class PaymentLaunchTask(
    private val activity: MainActivity,
    private val recordId: Int,
    private val sessionId: Long,
    private val dialog: InfoDialog,
    private val views: ActivityState,
    private val order: Product,
    private val payment: PayChannel
) : suspend (CoroutineScope) -> Unit {
    /** The form the pay button launches as a coroutine block (FormSubmitListener mode 0); the completion is the launch's. */
    constructor(
        activity: MainActivity, recordId: Int, sessionId: Long, dialog: InfoDialog, views: ActivityState,
        order: Product, payment: PayChannel, completion: Continuation<*>?,
    ) : this(activity, recordId, sessionId, dialog, views, order, payment)

    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        // This Job's identity is compared with activity.downloadJob in every branch. checkNotNull
        // throws if the scope carries no Job.
        val runningJob = checkNotNull(scope.coroutineContext[Job])

        try {
            val result = withContext(Dispatchers.IO) {
                PaymentSessionCoroutine(activity, recordId, order, payment).load()
            }

            if (activity.downloadJob == runningJob) {
                // Every condition must still hold: the player screen, the same record, a current
                // session, an unentitled item, an enabled filter and the same dialog. If any has
                // changed, the session is not used.
                val stillValid =
                    activity.currentScreen == Screen.PLAYER &&
                            activity.currentItem?.id == recordId &&
                            activity.clock.isCurrent(sessionId) &&
                            activity.currentItem2?.entitled != true &&
                            activity.filterState.enabled &&
                            activity.actionSheet === dialog

                if (stillValid) {
                    // A missing account id throws here, and the Throwable catch below turns that
                    // into the retry error state.
                    val account = checkNotNull(activity.accountInfo?.accountId)
                    // The purchase is saved before leaving the app, so account, session, record
                    // and expiry survive the trip to the payment page.
                    FileStore.savePendingPurchase(activity.downloadFile,
                        PaymentRecord(
                            account,
                            result.sessionId,
                            recordId,
                            result.expiresAt
                        )
                    )

                    activity.cachedOrder = result
                    activity.pendingDuration = recordId
                    activity.pendingTitle = account
                    activity.downloadJob = null

                    dialog.dismiss()
                    activity.shareSheet?.dismiss()

                    activity.startActivity(
                        buildPaymentIntent(activity, result.purchaseUrl)
                    )
                    return
                }
            }
            // Reached when the result is no longer valid. Only the job that still owns downloadJob
            // clears it, and it dismisses the dialog only if that dialog is still shown.
            if (activity.downloadJob == runningJob) {
                activity.downloadJob = null
                if (activity.actionSheet === dialog) {
                    activity.autoPlay = false
                    dialog.dismiss()
                }
            }

        } catch (error: CancellationException) {
            // Caught ahead of Throwable so that cancellation propagates and never shows an error.
            throw error
        } catch (error: Throwable) {
            if (activity.downloadJob == runningJob) {
                activity.downloadJob = null
                if (activity.actionSheet === dialog) {
                    activity.autoPlay = false
                    // The dialog becomes dismissable again, and the button and every option are
                    // re-enabled so the user can retry.
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    views.primaryButton.isEnabled = true
                    views.optionGroup.let { group ->
                        for (index in 0 until group.childCount) {
                            group.getChildAt(index).isEnabled = true
                        }
                    }
                    views.statusText.visibility = View.VISIBLE
                    views.statusText.text = activity.extractErrorMessage(error, "支付通道打开失败，请重试")
                }
            }
        }
    }
}
