/*
 * Loads one page of the free-filtered catalog for a request and writes it into the activity's free
 * list adapter. Page 1 replaces the adapter items and later pages append to them. The copied
 * count, hasMore and the next cursor go to freeState.applyPage, and the failure flags, footer,
 * saved scroll state and layout listener change only if it accepts them. On failure, a replacement
 * request from retryRequest reloads the feed. Otherwise, when retry is allowed, the retry time is
 * set 1.5 seconds ahead and a failure flag is raised.
 */
package app.purchase

import android.os.SystemClock
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

class FreePageLoader(
    private val activity: MainActivity,
    private val request: CatalogPageRequest
) {
    suspend fun run() {
        val page = request.page
        try {
            val pageResult = activity.loadPageWithDefaults(request, 0, "", FilterMode.FREE)
            // A superseded request returns here, before it can touch the adapter.
            if (!activity.freeState.isCurrent(request)) return
            val copied = if (page == 1) {
                activity.freeAdapter?.replaceItems(pageResult.items) ?: 0
            } else {
                activity.freeAdapter?.appendItems(pageResult.items) ?: 0
            }
            if (!activity.freeState.applyPage(request, pageResult.hasMore, copied, pageResult.nextCursor)) {
                return
            }

            activity.freeRetryAt = 0L
            activity.freeFirstPageFailed = false
            activity.freeNextPageFailed = false
            activity.updateFreeFooter()
            if (page == 1) {
                // The saved scroll position is restored on page 1 only, then cleared so later page
                // 1 loads don't jump back to it.
                activity.freeLayoutState?.let {
                    activity.binding.resultList.layoutManager?.onRestoreInstanceState(it)
                    activity.freeLayoutState = null
                }
            }
            activity.attachFreeLayoutListener(request)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            activity.freeState.retryRequest(request, error)?.let {
                activity.loadFeed(true, it)
                return
            }
            if (!activity.freeState.shouldRetry(request)) {
                return
            }
            activity.freeRetryAt = SystemClock.elapsedRealtime() + 1500L
            // A null adapter gives a null size, not 0, so that case raises the next-page flag
            // instead.
            if (page == 1 && activity.freeAdapter?.items?.size == 0) {
                activity.freeFirstPageFailed = true
            } else {
                activity.freeNextPageFailed = true
            }
            activity.updateFreeFooter()
        }
    }
}
