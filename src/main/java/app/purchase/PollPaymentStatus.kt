/*
 * Polls an order's payment status up to 15 times, two seconds apart, while the activity stays
 * resumed under the same account. A paid result for this item clears the pending request and
 * starts playback. A failed, cancelled, expired or closed status clears it with a message. A fetch
 * error counts as one more try.
 */
package app.purchase

import androidx.lifecycle.Lifecycle
import app.bootstrap.LinkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen

internal suspend fun MainActivity.pollPaymentStatus(
    accountId: String,
    itemId: Int,
    detail: LinkState
) {
    repeat(15) {
        if (lifecycle.currentState != Lifecycle.State.RESUMED || accountInfo?.accountId != accountId) return
        val status = runCatching {
            withContext(Dispatchers.IO) { fetchOrderStatus(detail) }
        }.getOrNull()
        if (status != null && status.paid && status.videoId == itemId) {
            clearPendingRequest(detail.sessionId)
            shareSheet?.dismiss()
            showMessage("支付成功，权益已到账")
            requestPlayback(accountId)
            // Restarts the player if this item is already on screen, and otherwise requests its
            // category.
            if (currentScreen == Screen.PLAYER && currentItem?.id == itemId) startPlayer(
                currentItem!!,
                false
            )
            else requestCategory(itemId)
            return
        }
        if (status != null && status.status.lowercase() in setOf(
                "failed",
                "cancelled",
                "expired",
                "closed"
            )
        ) {
            clearPendingRequest(detail.sessionId)
            showMessage("订单未支付成功，可重新选择支付")
            return
        }
        delay(2000)
    }
}
