/*
 * Loads one page of the purchased list, either through the shared page loader or through
 * bootstrapManager.loadChat on the IO dispatcher, and applies it to the purchased adapter and
 * paging state. Before applying the result, it checks both the activity clock's request id and the
 * purchasedState request. An empty first page from the loadChat source that has no access window
 * sets isFirstLaunch and starts a full refresh in place of applying the page. On failure, it may
 * retry after an invalid cursor. Otherwise it marks a first-page failure or shows one message for
 * each request generation.
 */
package app.purchase

import android.os.SystemClock
import app.bootstrap.PurchasedVideoPage
import app.bootstrap.Video
import app.bootstrap.VideoPage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

/**
 * Loads the purchased list page from one of two sources, picked by isFirstLaunch. Results apply
 * only while both requestId and the purchasedState request are still current.
 */
internal class PurchasedPageLoader(
    private val activity: MainActivity,
    private val request: CatalogPageRequest,
    private val requestId: Long,
) {
    suspend operator fun invoke() {
        val requestedPage = request.page
        try {
            // The flag is read once at the start, so the result is handled by the source that
            // actually produced it, even if the flag changes during the load.
            val loadingFirstLaunch = activity.isFirstLaunch
            val items: List<Video>
            val hasMore: Boolean
            val nextCursor: String?
            val accessUntil: Long?
            if (loadingFirstLaunch) {
                val page: VideoPage = activity.loadPageWithDefaults(request)
                items = page.items
                hasMore = page.hasMore
                nextCursor = page.nextCursor
                // The first-launch source has no access window, so the empty-page switch below can
                // never fire for it.
                accessUntil = null
            } else {
                val page: PurchasedVideoPage = withContext(Dispatchers.IO) {
                    activity.bootstrapManager.loadChat(request)
                }
                items = page.items
                hasMore = page.hasMore
                nextCursor = page.nextCursor
                accessUntil = page.accessUntil
            }
            // Both checks are needed: the clock tracks the request id, and purchasedState tracks the
            // page request.
            if (!activity.clock.isCurrent(requestId) || !activity.purchasedState.isCurrent(request)) {
                return
            }

            // An empty first page without an access window switches to the first-launch loader.
            if (!loadingFirstLaunch && requestedPage == 1 && items.isEmpty() && accessUntil == null) {
                // The flag is set before the refresh is requested, and a loader reads it when it
                // starts.
                activity.isFirstLaunch = true
                activity.refreshSafely(forceRefresh = true, resetList = true)
                return
            }

            // pendingRequestId receives the access window, which is null whenever the first-launch
            // source was used.
            activity.pendingRequestId = accessUntil
            val addedCount = if (requestedPage == 1) {
                activity.purchasedAdapter?.replaceItems(items) ?: 0
            } else {
                activity.purchasedAdapter?.appendItems(items) ?: 0
            }
            if (activity.purchasedState.applyPage(request, hasMore, addedCount, nextCursor)) {
                activity.purchasedRetryAt = 0L
                activity.purchasedLoading = false
                activity.purchasedFirstPageFailed = false
                activity.refreshList()
                activity.updateEmptyState()
                if (requestedPage == 1) {
                    activity.purchasedLayoutState?.let { saved ->
                        activity.binding.purchasedRecycler.layoutManager?.onRestoreInstanceState(saved)
                        activity.purchasedLayoutState = null
                    }
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // A stale request id ends failure handling at once, before any retry, state change or
            // message.
            if (!activity.clock.isCurrent(requestId)) {
                return
            }

            val retry: CatalogPageRequest? = activity.purchasedState.retryAfterInvalidCursor(request, error)
            if (retry != null) {
                // The retry keeps the same requestId, so the clock check still passes when the
                // retried page returns.
                activity.refreshSafely(forceRefresh = true, request = retry, requestId = requestId)
                return
            }

            if (!activity.purchasedState.acceptIfCurrent(request)) {
                return
            }
            activity.purchasedRetryAt = SystemClock.elapsedRealtime() + 1_500L
            // A page-1 failure with an empty list becomes the first-page failure state. Otherwise
            // a message is shown at most once per generation: for example, two failures in
            // generation 3 produce one message, because lastSelection then holds 3.
            if (requestedPage == 1 && activity.purchasedAdapter?.items?.isEmpty() == true) {
                activity.purchasedLoading = false
                activity.purchasedFirstPageFailed = true
            } else {
                val generation = request.generation
                if (activity.lastSelection != generation) {
                    activity.lastSelection = generation
                    activity.showMessage(activity.extractErrorMessage(error, "已购内容加载失败，请稍后下滑重试"))
                }
            }
            // The list and empty state are refreshed on both failure paths.
            activity.refreshList()
            activity.updateEmptyState()
        }
    }
}
