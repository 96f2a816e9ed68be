/*
 * Loads one page of the home list and applies it to the activity's adapter, paging state and
 * footer flags, unless a newer request has replaced it. After the page loads, homeState decides
 * whether the result still belongs to this request, and applyPage decides whether the success
 * bookkeeping runs. On failure, an invalid cursor can lead to a retry request. Any other error is
 * recorded as a first-page or next-page failure with a short retry delay.
 */
package app.purchase

import android.os.SystemClock
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

/**
 * Loads a home list page. The category and keyword are passed through to the loader, and the result
 * is committed only while homeState still holds this request.
 */
internal class HomePageLoader(
    private val activity: MainActivity,
    private val request: CatalogPageRequest,
    private val categoryId: Int,
    private val keyword: String,
) {
    suspend operator fun invoke() {
        val requestedPage = request.page
        try {
            val response = activity.loadPageWithDefaults(request, categoryId, keyword)
            if (!activity.homeState.isCurrent(request)) {
                return
            }

            // Page 1 replaces the list and later pages append to it; with no adapter the added
            // count is 0.
            val addedCount = if (requestedPage == 1) {
                activity.homeAdapter?.replaceItems(response.items) ?: 0
            } else {
                activity.homeAdapter?.appendItems(response.items) ?: 0
            }
            if (activity.homeState.applyPage(request, response.hasMore, addedCount, response.nextCursor)) {
                activity.homeRetryAt = 0L
                activity.homeFirstPageFailed = false
                activity.homeNextPageFailed = false
                activity.updateHomeFooter()
                if (requestedPage == 1) {
                    // The saved scroll state is restored once, after the first page fills the
                    // list, and then cleared so a later refresh does not jump back to it.
                    activity.homeLayoutState?.let { saved ->
                        activity.binding.homeList.layoutManager?.onRestoreInstanceState(saved)
                        activity.homeLayoutState = null
                    }
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that a cancelled load is never recorded as a failure.
            throw error
        } catch (error: Throwable) {
            val retry: CatalogPageRequest? = activity.homeState.retryAfterInvalidCursor(request, error)
            if (retry != null) {
                activity.refreshHome(true, retry)
                return
            }

            // The error is reported before the staleness check, so a failure of a replaced request
            // is still reported.
            activity.reportConnectionError(error)
            if (!activity.homeState.acceptIfCurrent(request)) {
                return
            }
            // elapsedRealtime is monotonic, so the 1.5 s retry delay is not affected by wall-clock
            // changes.
            activity.homeRetryAt = SystemClock.elapsedRealtime() + 1_500L
            // A page-1 failure counts as a first-page failure only if nothing is displayed; when a
            // refresh fails over existing items, it is marked as a next-page failure and the old
            // items stay visible.
            if (requestedPage == 1 && activity.homeAdapter?.items?.isEmpty() == true) {
                activity.homeFirstPageFailed = true
            } else {
                activity.homeNextPageFailed = true
            }
            activity.updateHomeFooter()
        }
    }
}
