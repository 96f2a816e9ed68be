/*
 * Sends a complaint reply on the IO dispatcher, then clears the input, confirms the send and
 * reloads the messages and tickets, but only while the activity clock still holds requestGuard. A
 * failure shows an error message under the same condition. The send button is re-enabled and
 * relabelled in every outcome.
 */
package app.purchase

import android.widget.TextView
import app.bootstrap.ComplaintTicket
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity
import java.util.concurrent.CancellationException

/**
 * Sends a reply on the IO dispatcher, and afterwards updates the screen only if requestGuard is
 * still the current request.
 */
internal class ReplySender(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val sendButton: TextView,
    private val ticket: ComplaintTicket,
    private val content: String,
) : suspend (CoroutineScope) -> Unit {
    /** The form MainActionClickListener 9 launches as a coroutine block (the continuation is unused). */
    constructor(activity: MainActivity, requestGuard: Long, sendButton: TextView, ticket: ComplaintTicket, content: String, continuation: Continuation<*>?) :
        this(activity, requestGuard, sendButton, ticket, content)

    /**
     * The coroutine-block form ignores its scope and runs the same send.
     */
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                SendComplaintReplyAction(activity, ticket, content, null).invoke()
            }
            // A reply that finishes after the screen has moved on is left unreported.
            if (!activity.clock.isCurrent(requestGuard)) {
                return
            }
            activity.binding.replyInput.text?.clear()
            activity.showMessage("回复已发送")
            activity.loadTicketMessages(true)
            activity.loadTickets(true)
        } catch (error: Throwable) {
            // Throwable catches cancellation as well, so cancellation is rethrown here to keep it
            // from being reported as a send failure.
            if (error is CancellationException) throw error
            if (activity.clock.isCurrent(requestGuard)) {
                activity.showMessage(activity.extractErrorMessage(error, "回复发送失败"))
            }
        } finally {
            // Running in finally restores the button after success, failure, cancellation or a
            // stale guard.
            sendButton.isEnabled = true
            sendButton.text = "发送回复"
        }
    }
}
