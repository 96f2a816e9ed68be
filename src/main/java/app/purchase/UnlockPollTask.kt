/*
 * Every three seconds it reloads pendingItem's share on IO and binds it to the activity. This
 * continues while the coroutine is active, the request is current, the account id equals vodId and
 * the activity is resumed. A change in awardedPoints triggers playback requests. The loop stops
 * when the share expires, the state moves on, or the current video is unlocked, in which case the
 * sheet is dismissed and the matching episode opened. pendingRoomId is cleared once the loop ends.
 */
package app.purchase

import androidx.lifecycle.Lifecycle
import app.bootstrap.Share
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import kotlin.coroutines.coroutineContext

class UnlockPollTask(
    private val activity: MainActivity,
    private val requestId: Long,
    private val vodId: String,
    private val pendingItem: Share,
    private val episodeNo: Int
) {
    suspend fun run() {
        while (coroutineContext.isActive &&
            activity.clock.isCurrent(requestId) &&
            activity.accountInfo?.accountId == vodId &&
            activity.lifecycle.currentState == Lifecycle.State.RESUMED
        ) {
            delay(3000)
            // A failed refresh is ignored and polled again.
            val refreshed = runCatching {
                withContext(Dispatchers.IO) {
                    ShareInfoLoader(activity, pendingItem).run(this)
                }
            }.getOrNull() ?: continue
            // These conditions are rechecked because they may have changed during the delay and
            // the load.
            if (!activity.clock.isCurrent(requestId)) break
            if (activity.accountInfo?.accountId != vodId) break
            val current = activity.loadedShare
            if (current?.shareId != pendingItem.shareId || activity.lifecycle.currentState != Lifecycle.State.RESUMED) break
            val previousPoints = current?.awardedPoints ?: 0
            activity.loadedShare = refreshed
            activity.bindShare(refreshed)
            // For example, points going from 10 to 20 refresh playback, and the owned list too
            // while on the MINE screen.
            if (refreshed.awardedPoints != previousPoints) {
                activity.requestPlayback(vodId)
                if (activity.currentScreen == Screen.MINE) activity.requestOwnedPlayback(vodId)
            }
            // expiresAt is compared in epoch seconds, and the refreshed share has already been
            // bound before this break.
            if (refreshed.expiresAt <= System.currentTimeMillis() / 1000) break
            if (refreshed.currentVideoUnlocked) {
                activity.shareSheet?.dismiss()
                val current = activity.currentItem
                // On the player screen with the matching episode, the player reopens with buy set.
                // Elsewhere, playback starts only if the current item matches episodeNo.
                if (activity.currentScreen == Screen.PLAYER && current?.id == episodeNo) {
                    activity.showMessage("当前影片已免费解锁")
                    activity.openPlayer(checkNotNull(activity.currentItem), buy = true)
                } else {
                    val match = current?.takeIf { it.id == episodeNo }
                    activity.showMessage("当前影片已免费解锁")
                    match?.let {
                        activity.playVideo(it, buy = true)
                    }
                }
                activity.requestPlayback(vodId)
                break
            }
        }
        activity.pendingRoomId = null
    }
}
