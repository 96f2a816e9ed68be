/*
 * Fetches trial status on the IO dispatcher and applies it only while the request is still
 * current. Success updates the lease in lastRequest, stores the remaining preview and the item's
 * entitlement, then switches the player, or finishes with a timeout when blocked. Failure holds
 * off the next request for a second and reports the lease's evaluated progress.
 */
package app.purchase

import android.os.SystemClock
import app.bootstrap.PlaybackSession
import app.preview.PreviewLeaseRenewal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import java.util.concurrent.CancellationException

suspend fun MainActivity.playTrialTask(
    state: PlaybackSession,
    paid: Boolean,
    duration: Int,
    preview: Int,
    request: Long,
    title: String,
) {
    runCatching {
        withContext(Dispatchers.IO) { loadTrialStatus(state, paid, duration) }
    }.onSuccess { trial ->
        if (!isCurrent(preview, request, title) || isBusy && !trial.entitled) return@onSuccess
        // Clears the one-second hold that the failure path sets.
        lastRequestTime = 0L
        val playback = lastRequest?.let { lease ->
            val now = SystemClock.elapsedRealtime()
            val purchased = trial.entitled
            val playing = exoPlayerHolder?.player?.isPlaying == true
            lease.advanceTo(now)
            val seconds = trial.leaseSeconds
            // A valid lease is 0 to 3600 seconds; a throw here escapes the function, since
            // onSuccess runs outside runCatching.
            if (seconds < 0 || seconds >= 3601) {
                throw IllegalArgumentException("试看租约无效")
            }
            if (purchased && seconds != 0) {
                throw IllegalArgumentException("已购播放不应受试看租约限制")
            }
            // For example, 90 seconds becomes 90000 ms.
            val limitMillis = seconds * 1000L
            // A purchase or a positive trial window clears a pending resume.
            val active = purchased || limitMillis > 0L
            // Resumes only if the lease was waiting and now has a purchase or trial time.
            val resume = lease.awaitingResume && active
            lease.purchased = purchased
            lease.trialMillis = limitMillis
            if (active) {
                lease.awaitingResume = false
            }
            lease.updatedAt = now
            lease.running = playing && active
            PreviewLeaseRenewal(limitMillis, resume)
        }
        previewEpoch = trial.previewRemaining
        finishProgress()
        currentItem2 = currentItem2?.copy(entitled = trial.entitled, leaseSeconds = trial.leaseSeconds)
        when {
            trial.entitled -> {
                isBusy = false
                updateLoadState(true)
                switchPlayer(playback?.resumePlayback == true)
            }
            trial.blocked -> finishTimeout()
            else -> {
                updateLoadState(false)
                switchPlayer(playback?.resumePlayback == true)
            }
        }
    }.onFailure { error ->
        if (error is CancellationException || !isCurrent(preview, request, title)) return@onFailure
        // Sets a time one second ahead; an elapsed time of 50000 gives 51000.
        lastRequestTime = SystemClock.elapsedRealtime() + 1000L
        val player = exoPlayerHolder?.player
        lastRequest?.let { lease ->
            val now = SystemClock.elapsedRealtime()
            val playing = player?.isPlaying == true
            // Counts as live when the current window is live or the lease still awaits resume.
            val live = player?.isCurrentWindowLive() == true || lastRequest?.awaitingResume == true
            reportProgress(lease.evaluate(now, playing, live, false), state, preview, request, title)
        }
    }
}
