/*
 * Loads one page of order history on the IO dispatcher and merges it into the activity's history
 * list, then updates the paging state and rerenders. Each step checks requestId against
 * activity.clock, so a stale load never changes the list or flags.
 */
package app.purchase

import app.bootstrap.HistoryOrder
import app.bootstrap.OrderPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import java.util.concurrent.CancellationException

class OrderLoadTask(
    private val activity: MainActivity,
    private val requestId: Long,
    private val clearFirst: Boolean,
    private val page: Int
) {
    suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                (OrderPageLoader(activity, page, null) as suspend CoroutineScope.() -> OrderPage)()
            }
            if (!activity.clock.isCurrent(requestId)) return
            if (clearFirst) activity.historyList.clear()
            // Keys are seeded from the existing list, so repeats are skipped. For example, with
            // ids 1 and 2 present and a page bringing 2, 3, 3, only one 3 is added.
            val keys = activity.historyList.mapTo(mutableSetOf(), HistoryOrder::recordId)
            result.items.forEach { item ->
                if (keys.add(item.recordId)) activity.historyList.add(item)
            }
            activity.pageIndex = result.page
            activity.canLoadMore = result.hasMore
            activity.errorMessage = null
        } catch (error: Throwable) {
            // Cancellation is rethrown so that it is not shown as a load error.
            if (error is CancellationException) throw error
            if (activity.clock.isCurrent(requestId)) {
                activity.errorMessage = activity.extractErrorMessage(
                    error,
                    fallbackMsg = "订单加载失败，点击重试"
                )
            }
        } finally {
            // This runs after success, error or cancellation, but only the current request clears
            // refreshing and renders.
            if (activity.clock.isCurrent(requestId)) {
                activity.isRefreshing = false
                activity.renderOrders()
            }
        }
    }
}
