/*
 * Fetches a page's video link on IO and plays its video. A failed fetch or failed playback shows
 * an error message, and cancellation is always rethrown.
 */
package app.purchase

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import java.util.concurrent.CancellationException

internal suspend fun MainActivity.openVideoLink(pageIndex: Int) {
    val detail = try {
        withContext(Dispatchers.IO) { fetchVideoLink(pageIndex) }
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        showMessage(
            extractErrorMessage(
                this,
                error,
                "影片链接暂时无法打开"
            )
        )
        return
    }
    try {
        // If the activity is not resumed, the page index is kept in pendingVideoLinkId instead of
        // playing now.
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            pendingVideoLinkId = pageIndex
            return
        }
        playVideo(detail.video, true)
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        showMessage(
            extractErrorMessage(
                this,
                error,
                "影片链接暂时无法打开"
            )
        )
    }
}
