/*
 * Fetches a video's detail on IO and applies it to the screen state, unless the request went stale
 * while the fetch ran.
 */
package app.purchase

import app.bootstrap.Video
import androidx.lifecycle.Lifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen

internal suspend fun MainActivity.playVideo(
    requestGuard: Long,
    accountId: String?,
    fullscreen: Boolean,
    screen: Screen,
    video: Video
) {
    try {
        val detail = withContext(Dispatchers.IO) { fetchVideoDetail(video) }
        // The result is dropped when a newer guard exists, a different account is signed in, or
        // the activity is no longer resumed.
        if (!clock.isCurrent(requestGuard) || accountInfo?.accountId != accountId || lifecycle.currentState != Lifecycle.State.RESUMED) return
        updateScreenState(detail, fullscreen, screen)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (error: Throwable) {
        // Errors are shown only for the same request and account, whatever the lifecycle state is.
        if (clock.isCurrent(requestGuard) && accountInfo?.accountId == accountId) showMessage(
            extractErrorMessage(
                this,
                error,
                "影片暂时无法打开"
            )
        )
    }
}
