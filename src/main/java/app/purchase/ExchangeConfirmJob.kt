package app.purchase

import app.bootstrap.PendingRedemption
import app.bootstrap.PointRedemption
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation

/**
 * Redeems points for a day pass (ExchangeConfirmListener) under the pending redemption's
 * idempotency key (RedeemDayContinuation); the record is removed after the server's answer, so a
 * retry after a lost answer is not charged again. Clears `hasSession` and re-enables the entry when
 * it ends.
 */
class ExchangeConfirmJob(
    private val activity: MainActivity,
    private val accountId: String,
    private val requestId: Long,
    private val pending: PendingRedemption,
    private val cost: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : LaunchedTask() {
    override suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                val redemption = runBody<PointRedemption>(RedeemDayContinuation(activity, cost, pending, null))
                // Removed only after the server answered. A failed call leaves the record, so a
                // retry reuses the same idempotency key.
                activity.redemptionStore.value.remove(pending)
                redemption
            }
            // A newer request or a switched account drops the result. The finally below still
            // resets the entry.
            if (!activity.clock.isCurrent(requestId) || activity.accountInfo?.accountId != accountId) return
            activity.accountInfo = activity.accountInfo?.copy(points = result.points)
            activity.renderAccount()
            // accessUntil is in seconds, hence the multiplication by 1000 for Date. A null value
            // throws and lands in the generic catch.
            val until = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(result.accessUntil!! * 1000))
            activity.showMessage("兑换成功，全站畅看至 $until")
        } catch (error: CancellationException) {
            // Rethrown so cancellation shows no failure message; finally still runs.
            throw error
        } catch (error: Throwable) {
            if (activity.clock.isCurrent(requestId)) {
                activity.showMessage(activity.extractErrorMessage(error, "兑换失败，请稍后重试"))
            }
        } finally {
            // Runs on every exit, including cancellation and stale results.
            activity.hasSession = false
            activity.binding.redeemButton.isEnabled = true
        }
    }
}
