/*
 * Polls playback about once a second for one slot, start time and tag. It stops once
 * checkPlaybackValid rejects them or the scope is no longer active. Each tick evaluates the last
 * load request and lets a non-entitled item play only while a retry remains and the position is
 * under the preview quota. It also reports progress periodically for entitled items. pollCount
 * persists across ticks and counts only ticks that pass the entitlement or preview check and are
 * not paused.
 */
package app.purchase

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import org.vellevia.ds.MainActivity

internal class StatusPollTask(
    private val activity: MainActivity,
    private val slot: Int,
    private val startTime: Long,
    private val tag: String
) {
    private var pollCount = 0

    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        // The first tick comes one second after start, not immediately.
        kotlinx.coroutines.delay(1000L)

        while (true) {
            if (!activity.checkPlaybackValid(slot, startTime, tag)) return
            processTick()
            if (!scope.isActive) return
            kotlinx.coroutines.delay(1000L)
        }
    }

    private fun processTick() {
        val item = activity.currentItem2 ?: return
        val wrapper = activity.exoPlayerHolder ?: return
        val player = wrapper.player ?: return
        val isPlayerReady = player.isPlaying
        val loadRequest = activity.lastRequest

        val loadDecision = loadRequest?.evaluate(
            SystemClock.elapsedRealtime(),
            isPlayerReady,
            player.playWhenReady,
            activity.pendingLoad?.isActive == true
        )

        if (!item.entitled && isPlayerReady) {
            // Each playing tick of a non-entitled item uses up one retry, floored at zero. With
            // retryCount 2, it drops to 1 and then 0, and the preview then ends.
            activity.retryCount = maxOf(activity.retryCount - 1, 0)
            activity.hideTipView()
        }
        val hasRetries = activity.retryCount > 0
        val currentPos = player.currentPosition
        val quota = activity.currentPage2

        // The quota is in seconds. With currentPage2 at 30, the preview lasts while the position
        // is under 30000 ms.
        val isPreviewActive = !item.entitled &&
                hasRetries &&
                quota > 0 &&
                currentPos < quota * 1000L

        if (item.entitled || isPreviewActive) {
            if (loadDecision != null) {
                activity.onPlaybackEvent(loadDecision, item, slot, startTime, tag)
                // A decision that requires a pause ends the tick before it is counted.
                if (loadDecision.mustPause) return
            }

            pollCount++

            if (!item.entitled) return

            // Reporting runs at most every third tick; with heartbeatSeconds 5 it runs on ticks 5, 10,
            // 15.
            val interval = item.heartbeatSeconds.coerceAtLeast(3)
            if (pollCount % interval == 0) {
                // While an external load is active, the report is skipped, and the next chance
                // comes a full interval of ticks later.
                val externalLoadActive = activity.pendingLoad?.isActive == true
                if (!externalLoadActive) {
                    activity.reportProgress(item, slot, startTime, tag)
                }
            }
            return
        }
        // Reached only for non-entitled items outside the preview.
        activity.updateProgress()
    }
}
