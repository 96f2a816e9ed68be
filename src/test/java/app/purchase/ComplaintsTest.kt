/*
 * Exercises feedback and complaint tickets in MainActivity against a StandInServer that each test
 * starts and stops. connectedMainActivity gives an activity with no error overlay. Tests act
 * through taps on the binding, or by launching the FeedbackSubmitter and ReplySender coroutines
 * directly on lifecycleScope. They then check the server's complaints store together with the
 * activity's ticket and message lists, waiting on isPageLoading and isLoadingNext. Tickets seeded
 * on the server are opened for the owner of the test device's installation, so the app lists them
 * on its next load.
 */
package app.purchase

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bootstrap.ComplaintTicket
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import org.vellevia.ds.R
import org.vellevia.ds.Screen
import standin.host.HostPlugin
import standin.server.StandInServer
import testing.connectedMainActivity
import testing.waitFor

/** Feedback and complaints (issue 11) through the app's own tasks against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ComplaintsTest {
    private lateinit var server: StandInServer
    private lateinit var activity: MainActivity

    /**
     * Looked up on each read from the installation of the test device; seeded tickets use it so
     * they belong to the app's user.
     */
    private val owner get() = server.store.installationOfDevice(HostPlugin.ANDROID_ID).owner()

    @Before
    fun connect() {
        server = StandInServer.start()
        activity = connectedMainActivity()
        // Precondition for every test: the activity came up connected.
        assertEquals(View.GONE, activity.binding.errorOverlay.visibility)
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun feedbackIsSubmittedAndListed() {
        val b = activity.binding
        b.infoLabel.performClick()
        // The first category button opens the form; its category becomes the ticket's reason
        // checked below.
        b.buttonLayout.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, b.feedbackLayout.visibility)
        // Spaces around the contact are trimmed before it is stored.
        b.contactField.setText(" 13800000000 ")
        b.feedbackInput.setText("视频一直在缓冲")
        b.feedbackSubmitButton.performClick()
        // Ticket ids start at 1 on a freshly started server, and the toast carries the new id.
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈已提交，编号 #1" }
        val ticket = server.complaints.ticket(1)
        assertEquals(owner, ticket.owner)
        assertEquals("播放问题", ticket.reason)
        assertEquals("13800000000", ticket.contact)
        assertEquals("视频一直在缓冲", ticket.messages[0].content)
        // A successful submit clears the text and hides the form.
        assertEquals("", b.feedbackInput.text.toString())
        assertEquals(View.GONE, b.feedbackLayout.visibility)

        // The submit also reloads the list, so it shows one row for ticket 1 and the button is
        // enabled again.
        waitFor { !activity.isPageLoading }
        assertEquals(listOf(1), activity.tickets.map { it.ticketId })
        assertEquals(1, b.footerLayout.childCount)
        assertTrue(b.feedbackSubmitButton.isEnabled)
    }

    @Test
    fun aRefusedSubmitShowsTheServersMessageAndKeepsTheForm() {
        val b = activity.binding
        activity.openFeedbackCategory("其他问题")
        b.feedbackInput.setText("太短")
        // The form's own check (MainActionClickListener 6), then the server's when the text is sent anyway.
        b.feedbackSubmitButton.performClick()
        // Two characters fail the form's 5-character minimum, so nothing is sent.
        assertEquals("请至少填写 5 个字的问题描述", ShadowToast.getTextOfLatestToast())
        // Sends the same short text past the form's check, so the server's own refusal comes back
        // as a different message.
        submitFeedback("太短")
        waitFor { ShadowToast.getTextOfLatestToast() == "问题描述至少 5 个字" }
        // A refusal stores no ticket, keeps the typed text and the open form, and restores the
        // button and its label.
        assertTrue(server.complaints.tickets(owner).isEmpty())
        assertEquals("太短", b.feedbackInput.text.toString())
        assertEquals(View.VISIBLE, b.feedbackLayout.visibility)
        assertTrue(b.feedbackSubmitButton.isEnabled)
        assertEquals("提交反馈", b.feedbackSubmitButton.text.toString())
    }

    @Test
    fun aListThatFailedToLoadIsRetriedFromItsText() {
        // Makes the list request fail, so its error text lands in undoText.
        server.complaints.listUnavailable = true
        val b = activity.binding
        b.infoLabel.performClick()
        waitFor { !activity.isPageLoading && b.undoText.text.isNotEmpty() }
        assertEquals("反馈服务暂不可用", b.undoText.text.toString())
        assertTrue(activity.tickets.isEmpty())

        server.complaints.listUnavailable = false
        server.complaints.open(owner, "其他问题", "第一条反馈内容", null, null, null, null)
        // Tapping the error text retries; on success the text is cleared.
        b.undoText.performClick()
        waitFor { !activity.isPageLoading }
        assertEquals(listOf(1), activity.tickets.map { it.ticketId })
        assertEquals("", b.undoText.text.toString())
    }

    @Test
    fun theListPagesWithoutDuplicates() {
        // Ids 1 to 25, in creation order.
        repeat(25) { server.complaints.open(owner, "其他问题", "第 $it 条反馈内容", null, null, null, null) }
        activity.loadTickets(true)
        waitFor { !activity.isPageLoading }
        // The first page holds the 20 newest tickets, 25 down to 6, and more pages remain.
        assertEquals((25 downTo 6).toList(), activity.tickets.map { it.ticketId })
        assertTrue(activity.hasMorePages)

        // A new ticket moves every older one down a place: page 2 brings ticket 6 again.
        server.complaints.open(owner, "其他问题", "又一条反馈内容", null, null, null, null)
        // Ticket 26 pushed every ticket down one place, so page 2 now starts at ticket 6: it
        // returns 6 down to 1, and the already shown 6 is not added twice, leaving 25 rows.
        activity.loadTickets(false)
        waitFor { !activity.isPageLoading }
        assertEquals((25 downTo 1).toList(), activity.tickets.map { it.ticketId })
        assertFalse(activity.hasMorePages)
        assertEquals(25, activity.binding.footerLayout.childCount)
        assertEquals(View.GONE, activity.binding.replyText.visibility)
    }

    @Test
    fun theDetailPutsOlderPagesInFront() {
        val ticket = server.complaints.open(owner, "支付订单", "付款后没有解锁", null, null, null, null)
        // The opening message plus 24 replies gives messages 1 to 25.
        repeat(24) { server.complaints.reply(ticket.id, "客服回复 ${it + 1}") }
        openTicket(ticket.id)
        // The detail shows the newest 20 messages, oldest first; the cursor is the id of the
        // oldest one shown.
        assertEquals((6..25).toList(), activity.ticketMessages.map { it.messageId })
        assertEquals(6, activity.olderMessagesCursor)
        val older = activity.findViewById<TextView>(R.id.olderText)
        assertEquals(View.VISIBLE, older.visibility)

        // false loads the page before the cursor and puts it in front: 1 to 5, then 6 to 25.
        activity.loadTicketMessages(false)
        waitFor { !activity.isLoadingNext }
        assertEquals((1..25).toList(), activity.ticketMessages.map { it.messageId })
        assertEquals("付款后没有解锁", activity.ticketMessages[0].content)
        // With no older page left, the cursor is null and the link is hidden.
        assertNull(activity.olderMessagesCursor)
        assertEquals(View.GONE, older.visibility)
        assertEquals(25, activity.findViewById<LinearLayout>(R.id.messageLayout).childCount)
    }

    @Test
    fun aReplyIsSentAndTheDetailAndListReload() {
        val ticket = server.complaints.open(owner, "账号登录", "登录后提示凭据无效", null, null, null, null)
        server.complaints.reply(ticket.id, "请重新登录后再试")
        openTicket(ticket.id)
        // A support reply leaves the ticket in replied status.
        assertEquals("replied", activity.openTicket!!.status)
        val b = activity.binding
        b.replyInput.setText("还是不行")
        // Disabled first, as a tap would, because the sender enables the button again when it
        // finishes.
        b.replySendButton.isEnabled = false
        activity.lifecycleScope.launch(block = ReplySender(activity, activity.clock.millis, b.replySendButton, activity.openTicket!!, "还是不行", null))
        waitFor { ShadowToast.getTextOfLatestToast() == "回复已发送" }
        waitFor { !activity.isLoadingNext && !activity.isPageLoading }
        // After sending, both the detail and the list reload, so the new user message and the
        // reopened status show in both.
        assertEquals(listOf("user", "support", "user"), activity.ticketMessages.map { it.sender })
        assertEquals("还是不行", activity.ticketMessages.last().content)
        assertEquals("open", activity.openTicket!!.status)
        assertEquals("open", activity.tickets.single().status)
        assertEquals("", b.replyInput.text.toString())
        assertTrue(b.replySendButton.isEnabled)
    }

    /** What MainActionClickListener 6 does once the text has passed its length check. */
    private fun submitFeedback(text: String) {
        val button = activity.binding.feedbackSubmitButton
        // Disabled before launching, so the later isEnabled checks prove the submitter turned it
        // back on.
        button.isEnabled = false
        activity.lifecycleScope.launch(block = FeedbackSubmitter(activity, activity.clock.millis, button, text, null))
    }

    /** Loads the list, then taps the ticket's row (ActionClickListener kind 3). */
    private fun openTicket(ticketId: Int) {
        // The list has to be loaded so that the ticket's row exists to be tapped.
        activity.loadTickets(true)
        waitFor { !activity.isPageLoading }
        val rows = activity.binding.footerLayout
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { (it.tag as ComplaintTicket).ticketId == ticketId }.performClick()
        assertEquals(Screen.COMPLAINT_DETAIL, activity.currentScreen)
        // Opening the detail loads its messages, so callers can read them at once.
        waitFor { !activity.isLoadingNext }
    }
}
