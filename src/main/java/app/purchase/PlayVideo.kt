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
    selectedTab: String?,
    fullscreen: Boolean,
    purchaseMode: Screen,
    fullscreenItem: Video
) {
    try {
        val detail = withContext(Dispatchers.IO) { fetchVideoDetail(fullscreenItem) }
        // Results are discarded if a newer request started, the account changed, or the activity
        // is no longer resumed.
        if (!clock.isCurrent(requestGuard) || accountInfo?.accountId != selectedTab || lifecycle.currentState != Lifecycle.State.RESUMED) return
        updateScreenState(detail, fullscreen, purchaseMode)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (error: Throwable) {
        if (clock.isCurrent(requestGuard) && accountInfo?.accountId == selectedTab) showMessage(
            extractErrorMessage(
                this,
                error,
                "影片暂时无法打开"
            )
        )
    }
}
