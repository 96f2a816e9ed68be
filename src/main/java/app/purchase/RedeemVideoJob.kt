package app.purchase

import android.view.View
import app.binding.ShareViews
import app.bootstrap.PendingRedemption
import app.bootstrap.PointRedemption
import app.bootstrap.Video
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.R
import kotlin.coroutines.Continuation

/**
 * Redeems 1 point for the current video (PointsExchangeClickListener 0) under the pending
 * redemption's idempotency key (RedeemVideoContinuation). The pending record is removed only after
 * the server's answer, so a retry after a lost answer sends the same key and is not charged again.
 * The sheet row's button is restored when the job ends.
 */
class RedeemVideoJob(
    private val activity: MainActivity,
    private val pending: PendingRedemption,
    private val requestId: Long,
    private val accountId: String,
    private val video: Video,
    private val row: ShareViews,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : LaunchedTask() {
    override suspend fun run() {
        var unlocked = false
        try {
            val result = withContext(Dispatchers.IO) {
                // The record is removed only after a successful answer, so an error keeps it for
                // the next retry.
                val redemption = runBody<PointRedemption>(RedeemVideoContinuation(activity, video, pending, null))
                activity.redemptionStore.value.remove(pending)
                redemption
            }
            // Set before the staleness check, so the finally block leaves the button alone once
            // the video is unlocked, even when nothing is shown.
            unlocked = true
            // Points apply only for the same request and the same account as at the start.
            if (!activity.clock.isCurrent(requestId) || activity.accountInfo?.accountId != accountId) return
            activity.accountInfo = activity.accountInfo?.copy(points = result.points)
            activity.renderAccount()
            activity.showToast("兑换成功，本片已解锁")
            // Identity check: a sheet reopened in the meantime is a different object and is left
            // alone.
            if (activity.shareViews === row) {
                row.exchangeButton.visibility = View.GONE
                row.pointsText.text = "我的积分：${result.points}"
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            if (activity.clock.isCurrent(requestId)) {
                activity.showToast(activity.extractErrorMessage(error, "兑换失败，请稍后重试"))
            }
        } finally {
            // Runs on every outcome, including cancellation.
            activity.controlsVisible = false
            if (!unlocked) {
                row.exchangeButton.isEnabled = true
                row.exchangeButton.alpha = 1f
                row.exchangeButton.setText(R.string.share_sheet_exchange)
            }
        }
    }
}
