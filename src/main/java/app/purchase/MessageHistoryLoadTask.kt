package app.purchase

import app.bootstrap.ComplaintTicket
import app.bootstrap.FeedbackMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import org.vellevia.ds.MainActivity

internal class MessageHistoryLoadTask(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val ticket: ComplaintTicket,
    private val reset: Boolean
) {
    suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                ComplaintDetailLoader(activity, ticket, reset).load()
            }

            // Results are dropped if the request moved on or another ticket is now shown.
            if (!activity.clock.isCurrent(requestGuard) || activity.currentFilter?.id != ticket.id) {
                return
            }
            activity.currentFilter = result.ticket
            val messages = activity.pendingOrders
            if (reset) {
                messages.clear()
            }

            // Keys of messages already shown, so a page overlapping the current list adds no
            // duplicates.
            val seen = mutableSetOf<String>()
            for (item in messages) {
                seen.add(keyOf(item))
            }

            val additions = buildList {
                for (item in result.messages) {
                    if (seen.add(keyOf(item))) {
                        add(item)
                    }
                }
            }

            if (reset) {
                messages.addAll(additions)
            } else {
                // Older history is put at the front, keeping the list in chronological order as
                // earlier pages load.
                messages.addAll(0, additions)
            }

            activity.lastErrorCode = result.errorCode

        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            if (activity.clock.isCurrent(requestGuard)) {
                activity.showMessage(
                    activity.extractErrorMessage(throwable, "沟通记录加载失败")
                )
            }
        } finally {
            // Only the load whose results would show clears the flag, so a stale one cannot end a
            // newer one's loading.
            if (activity.clock.isCurrent(requestGuard) && activity.currentFilter?.id == ticket.id) {
                finish()
            }
        }
    }

    private fun keyOf(item: FeedbackMessage): String {
        // Messages without replyId are matched by sender, time and content together.
        return item.replyId?.toString() ?: "${item.sender}|${item.sentAt}|${item.content}"
    }

    private fun finish() {
        activity.isLoadingNext = false
        activity.updateLoadingState()
    }
}
