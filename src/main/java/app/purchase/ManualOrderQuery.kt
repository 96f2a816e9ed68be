/*
 * Queries one order's status by hand on IO and reports it on the caller's context. A paid order
 * clears the matching cached pending request, requests playback and reloads the purchased screen
 * if it is showing. Any other state is shown as a label. ManualOrderQuery wraps the call as a
 * launchable suspend lambda.
 */
package app.purchase

import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import org.vellevia.ds.MainActivity.Companion.extractErrorMessage

internal suspend fun manualOrderQuery(
    owner: MainActivity,
    requestGuard: Long,
    button: TextView,
    text: CharSequence,
    orderNo: String
) {
    try {
        val result = withContext(Dispatchers.IO) { fetchOrderResult(owner.getRepository(), orderNo) }
        // A newer request has replaced this one, so the result is dropped without a message, but
        // the finally block still restores the button.
        if (!owner.clock.isCurrent(requestGuard)) return
        val status = result.sessionId
        if (result.paid) {
            // The pending request is cleared only when the cached order is the one just queried,
            // so a different pending order is kept.
            if (owner.cachedOrder?.sessionId == status) owner.clearPendingRequest(status)
            owner.showMessage(if (result.reconciled) "查单成功，权益已补发" else "订单已支付，权益已到账")
            owner.requestPlayback(null)
            if (owner.currentScreen == Screen.PURCHASED) refreshSafely(owner, true)
        } else {
            owner.showMessage("当前订单状态：${toStatusLabel(result.status, false)}")
        }
        owner.setLoading(true)
    } catch (error: Throwable) {
        // Cancellation is rethrown so the coroutine stops. Other errors become a message only
        // while this request's guard is still current.
        if (error is CancellationException) throw error
        if (owner.clock.isCurrent(requestGuard)) owner.showMessage(
            extractErrorMessage(
                owner,
                error,
                "手动查单失败，请稍后重试"
            )
        )
    } finally {
        // Runs on every path, including stale results and cancellation, so the button is
        // re-enabled and its saved label put back.
        button.isEnabled = true
        button.text = text
    }
}

/**
 * The query as the coroutine block that an order's query button (DialogClickListener mode 3) launches; the
 * completion argument is the one such a block is built with, and launch hands in its own.
 */
class ManualOrderQuery(
    private val owner: MainActivity,
    private val requestGuard: Long,
    private val button: TextView,
    private val text: CharSequence,
    private val orderNo: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = manualOrderQuery(owner, requestGuard, button, text, orderNo)

    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { invoke(this) }
}

/** The purchased list reloaded after a paid order was found (MainActivity.refreshSafely with forceRefresh). */
internal fun refreshSafely(owner: MainActivity, forceRefresh: Boolean) = owner.refreshSafely(forceRefresh = forceRefresh)
