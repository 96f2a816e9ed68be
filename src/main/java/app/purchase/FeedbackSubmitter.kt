/*
 * Sends the feedback text through SubmitComplaintAction on the IO dispatcher, then acts only if
 * requestGuard is still current in activity.clock. On success a current request clears and hides
 * the form, shows the returned ticket id and reloads the ticket list from the start. A failure
 * shows an extracted error message. The class is itself a suspend function of CoroutineScope, so
 * an instance can be passed directly as a launch block.
 */
package app.purchase

import android.view.View
import android.widget.TextView
import org.vellevia.ds.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

// 提交当前内容的问题反馈
internal class FeedbackSubmitter(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val submitButton: TextView,
    private val content: String,
) : suspend (CoroutineScope) -> Unit {
    /** The form MainActionClickListener 6 launches as a coroutine block (the continuation is unused). */
    constructor(activity: MainActivity, requestGuard: Long, submitButton: TextView, content: String, continuation: Continuation<*>?) :
        this(activity, requestGuard, submitButton, content)

    /**
     * The scope argument is ignored, and invoking simply runs the submission.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val complaint = withContext(Dispatchers.IO) {
                SubmitComplaintAction(activity, content, null).invoke()
            }
            // The form is reset only if the submitting request is still current.
            if (activity.clock.isCurrent(requestGuard)) {
                // The input and both complaint ids are cleared before the layout is hidden.
                activity.binding.feedbackInput.text?.clear()
                activity.complaintVideoId = null
                activity.complaintSessionId = null
                activity.binding.feedbackLayout.visibility = View.GONE
                activity.showMessage("反馈已提交，编号 #${complaint.ticketId}")
                // The restarted ticket list loads only after the confirmation message has been
                // shown.
                activity.loadTickets(
                    restart = true,
                )
            }
        } catch (error: Throwable) {
            // Cancellation is rethrown before any message appears, and the finally block still
            // restores the button.
            if (error is CancellationException) throw error
            // A stale request shows no error, which matches the success path.
            if (activity.clock.isCurrent(requestGuard)) {
                activity.showMessage(
                    message = MainActivity.extractErrorMessage(
                        activity,
                        error,
                        fallbackMsg = "提交失败，请稍后重试",
                    ),
                )
            }
        } finally {
            // The finally block restores the button on every outcome, including cancellation and a
            // stale request.
            submitButton.isEnabled = true
            submitButton.text = "提交反馈"
        }
    }
}
