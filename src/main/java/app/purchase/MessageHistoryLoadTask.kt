/*
 * Loads one complaint ticket's messages on the IO dispatcher through ComplaintDetailLoader and
 * merges them into the activity's shared message list. Results are applied only while the request
 * guard on activity.clock is current and the same ticket is still open. A reset load replaces the
 * list; otherwise unseen messages are put in front as older history, and olderMessagesCursor
 * records where the next page starts. Errors become a message only for a current request.
 */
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
            if (!activity.clock.isCurrent(requestGuard) || activity.openTicket?.ticketId != ticket.ticketId) {
                return
            }
            activity.openTicket = result.ticket
            val messages = activity.ticketMessages
            if (reset) {
                messages.clear()
            }

            // seen starts with the messages already shown, so an overlapping page adds nothing
            // twice; seen.add also drops duplicates within the page.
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
                // Non-reset loads bring older history, so additions go in front in their own
                // order: list [c, d] plus new [a, b] gives [a, b, c, d].
                messages.addAll(0, additions)
            }

            activity.olderMessagesCursor = result.nextBeforeMessageId

        } catch (throwable: Throwable) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of reporting a
            // load error.
            if (throwable is CancellationException) throw throwable
            if (activity.clock.isCurrent(requestGuard)) {
                activity.showMessage(
                    activity.extractErrorMessage(throwable, "沟通记录加载失败")
                )
            }
        } finally {
            // Only the load whose results would show clears the flag, so a stale one cannot end a
            // newer one's loading.
            if (activity.clock.isCurrent(requestGuard) && activity.openTicket?.ticketId == ticket.ticketId) {
                finish()
            }
        }
    }

    private fun keyOf(item: FeedbackMessage): String {
        // Messages without messageId are matched by sender, time and content together.
        return item.messageId?.toString() ?: "${item.sender}|${item.createdAt}|${item.content}"
    }

    private fun finish() {
        activity.isLoadingNext = false
        activity.renderTicket()
    }
}
