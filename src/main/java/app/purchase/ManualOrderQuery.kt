package app.purchase

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import org.vellevia.ds.MainActivity.Companion.extractErrorMessage
import org.vellevia.ds.MainActivity.Companion.refreshSafely
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The manual order query as DialogClickListener 3 launches it (`new ManualOrderQuery(owner, guard, button,
 * label, orderNo, null)`): [asCoroutine] is the launch's body; the completion is the launch's own, so it is unused.
 */
class ManualOrderQuery(
    private val owner: MainActivity,
    private val requestGuard: Long,
    private val button: TextView,
    private val text: CharSequence,
    private val orderNo: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) {
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { manualOrderQuery(owner, requestGuard, button, text, orderNo) }
}

internal suspend fun manualOrderQuery(
    owner: MainActivity,
    requestGuard: Long,
    button: TextView,
    text: CharSequence,
    orderNo: String
) {
    try {
        val result = withContext(Dispatchers.IO) { fetchOrderResult(owner.getRepository(), orderNo) }
        // A newer request may have started while the IO call ran; stale results are dropped so
        // they cannot overwrite newer state.
        if (!owner.clock.isCurrent(requestGuard)) return
        val status = result.orderNo
        if (result.paid) {
            // Only clears the pending request when the cached order is the one just confirmed
            // paid.
            if (owner.cachedOrder?.orderNo == status) owner.clearPendingRequest(status)
            owner.showMessage(if (result.reissued) "查单成功，权益已补发" else "订单已支付，权益已到账")
            owner.requestPlayback(null)
            if (owner.currentScreen == Screen.PURCHASED) refreshSafely(owner, true)
        } else {
            owner.showMessage("当前订单状态：${toStatusLabel(result.status, false)}")
        }
        owner.setLoading(true)
    } catch (error: Throwable) {
        if (owner.clock.isCurrent(requestGuard)) owner.showMessage(
            extractErrorMessage(
                owner,
                error,
                "手动查单失败，请稍后重试"
            )
        )
    } finally {
        // Runs on success, failure and early return, so the button is always re-enabled with its
        // original label.
        button.isEnabled = true
        button.text = text
    }
}
