package app.purchase

import android.os.SystemClock
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

/**
 * Loads one page of the related list for a request, drops the item whose id equals skipId, and
 * commits the result only while the request is still current in relatedState.
 */
internal class RelatedPageLoader(
    private val activity: MainActivity,
    private val request: CatalogPageRequest,
    private val filter: FilterMode,
    private val skipId: Int?,
) {
    suspend operator fun invoke() {
        try {
            // Runs in the caller's context; this loader has no switch to IO.
            val page = activity.loadPageWithDefaults(request, itemType = filter)
            // A newer request may have replaced this one during the load, and writing its items
            // would mix two result sets.
            if (!activity.relatedState.isCurrent(request)) {
                return
            }

            val filteredItems = page.items.filter { it.id != skipId }
            // Page 1 replaces the adapter contents and later pages append; with no adapter the
            // count is 0.
            val addedCount = if (request.page == 1) {
                activity.relatedAdapter?.replaceItems(filteredItems) ?: 0
            } else {
                activity.relatedAdapter?.appendItems(filteredItems) ?: 0
            }
            // When every item was filtered out, page.items still keeps hasMore true, so loading
            // does not stop just because the skipped item filled the page.
            val hasMore = page.hasMore && (filteredItems.isNotEmpty() || page.items.isNotEmpty())
            // True only for a non-empty page in which every item is skipId, e.g. a one-item page
            // holding just skipId.
            val offsetOnly = page.items.isNotEmpty() && skipId != null && page.items.all { it.id == skipId }
            val nextOffset = activity.relatedEmptyPages
            // A negative count throws IllegalArgumentException, which the catch below handles as a
            // load failure.
            require(addedCount >= 0)
            require(nextOffset >= 0)
            // A page made up only of the skipped item still counts as one step on the first offset.
            val shouldAdvance = if (addedCount > 0) addedCount else if (offsetOnly && nextOffset == 0) 1 else 0
            if (activity.relatedState.applyPage(request, hasMore, shouldAdvance, page.nextCursor)) {
                // Any added item resets relatedEmptyPages to 0; otherwise it grows by one, e.g. 0
                // becomes 1 after an all-skipped page.
                activity.relatedEmptyPages = if (addedCount > 0) 0 else activity.relatedEmptyPages + 1
                activity.relatedRetryAt = 0L
                activity.relatedFailed = false
                activity.updateRelatedFooter()
                if (request.page == 1) {
                    activity.relatedLayoutState?.let { saved ->
                        activity.binding.itemRecycler.layoutManager?.onRestoreInstanceState(saved)
                        activity.relatedLayoutState = null
                    }
                }
                // Attached only after an accepted page, with the same request and skipId.
                activity.attachRelatedLayoutListener(request, skipId)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // This loader has no clock check; whether a request is stale depends only on
            // relatedState.
            val retry: CatalogPageRequest? = activity.relatedState.retryAfterInvalidCursor(request, error)
            if (retry != null) {
                // The retry request replaces this one, so this loader stops here.
                activity.loadRelated(true, retry)
                return
            }

            if (!activity.relatedState.acceptIfCurrent(request)) {
                return
            }
            // Further loads are held back for 1.5 s after a failure, and the footer shows the
            // loaded/error state.
            activity.relatedRetryAt = SystemClock.elapsedRealtime() + 1_500L
            activity.relatedFailed = true
            activity.updateRelatedFooter()
        }
    }
}
