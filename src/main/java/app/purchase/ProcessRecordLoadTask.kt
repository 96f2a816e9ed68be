/*
 * Fetches one page of complaint tickets on the IO dispatcher and merges it into activity.tickets
 * while the request guard is current. A reset clears the list first. Otherwise new tickets are
 * appended after the existing ones, and the page number, hasMore and error state come from the
 * result.
 */
package app.purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

internal class ProcessRecordLoadTask(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val reset: Boolean,
    private val page: Int
) {
    suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                ComplaintPageLoader(activity, page).load()
            }

            // A stale request leaves the list untouched; finally also skips finish for it.
            if (!activity.clock.isCurrent(requestGuard)) {
                return
            }

            val items = activity.tickets
            if (reset) {
                items.clear()
            }

            // Tickets are matched by ticketId. If page 2 returns ticket 7, which page 1 already
            // added, it is skipped, and the existing entry keeps its position.
            val seen = mutableSetOf<Int>()
            for (item in items) {
                seen.add(item.ticketId)
            }

            for (item in result.items) {
                if (seen.add(item.ticketId)) {
                    items.add(item)
                }
            }

            activity.ticketPage = result.page
            activity.hasMorePages = result.hasMore
            activity.ticketsError = null

        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            if (activity.clock.isCurrent(requestGuard)) {
                // The error text is stored on the activity for the list to render, not shown as a
                // message.
                activity.ticketsError = activity.extractErrorMessage(throwable, "处理记录加载失败，点击重试")
            }
        } finally {
            // Loading state is reset only for the current request, so a stale load cannot end a
            // newer one's spinner.
            if (activity.clock.isCurrent(requestGuard)) {
                finish()
            }
        }
    }

    private fun finish() {
        activity.isPageLoading = false
        activity.renderTickets()
    }
}
