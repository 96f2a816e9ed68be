package org.vellevia.ds

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.binding.MainBinding
import app.bootstrap.ComplaintTicket
import app.bootstrap.DsApiException
import app.bootstrap.FeedbackMessage
import app.bootstrap2.ConnectionFailure
import app.bootstrap2.ConnectionManager
import app.bootstrap2.RuntimeState
import app.purchase.MessageHistoryLoadTask
import app.purchase.ProcessRecordLoadTask
import app.purchase.RequestClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    lateinit var binding: MainBinding
    @JvmField var currentScreen: Screen = Screen.HOME
    @JvmField val clock = RequestClock()

    // Each area's members stand in their own region below.
    // region connect (issue 4, 5)
    val repository: ConnectionManager by lazy { ConnectionManager(applicationContext) }
    lateinit var userState: RuntimeState
    private var connectJob: Job? = null

    /** Connects the runtime behind the connecting overlay, then shows home; a failure shows the failure overlay. */
    fun connectRuntime() {
        binding.overlayLayout.visibility = View.GONE
        binding.bannerText.text = ""
        binding.bannerLayout.visibility = View.VISIBLE
        connectJob?.cancel()
        connectJob = lifecycleScope.launch {
            try {
                userState = withContext(Dispatchers.IO) {
                    repository.connect("") { step -> runOnUiThread { binding.bannerText.text = step } }
                }
                binding.bannerLayout.visibility = View.GONE
                showScreen(Screen.HOME)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                binding.bannerLayout.visibility = View.GONE
                binding.statusText.text = extractErrorMessage(error, "无法连接服务，请检查网络后重试")
                binding.errorText.text = (error as? ConnectionFailure)?.displayMessage ?: error.javaClass.simpleName
                binding.errorText.visibility = View.VISIBLE
                binding.retryText.isEnabled = true
                binding.overlayLayout.visibility = View.VISIBLE
            }
        }
    }
    // endregion
    // region catalog (issue 6)
    // endregion
    // region account (issue 7)
    // endregion
    // region player (issue 8)
    // endregion
    // region purchase (issue 9)
    // endregion
    // region orders (issue 10)
    // endregion
    // region complaints (issue 11)
    /** The feedback form's category, sent as the complaint's reason (openFeedbackCategory sets it). */
    @JvmField var playbackIssueLabel: String = ""
    /** The video and the payment session the next complaint is about, if any; cleared once it is sent. */
    @JvmField var pendingSeconds: Int? = null
    @JvmField var currentTitle: String? = null
    /** The complaints list: its tickets, the last page loaded, whether more follow, its error text, loading. */
    @JvmField val pendingItems: MutableList<ComplaintTicket> = ArrayList()
    @JvmField var pageCount = 0
    @JvmField var hasMorePages = false
    @JvmField var currentVideoUrl: String? = null
    @JvmField var isPageLoading = false
    /** The open ticket, its messages oldest first, the cursor of its next older page (null: none), loading. */
    @JvmField var currentFilter: ComplaintTicket? = null
    @JvmField val pendingOrders: MutableList<FeedbackMessage> = ArrayList()
    @JvmField var lastErrorCode: Int? = null
    @JvmField var isLoadingNext = false
    private val complaintTimes = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    /** Opens the feedback form for one category (MainActionClickListener 0, 1, 3, 4, 5). */
    fun openFeedbackCategory(label: String) {
        playbackIssueLabel = label
        binding.menuText.text = getString(R.string.feedback_category, label)
        binding.menuLayout.visibility = View.VISIBLE
        binding.inputPrimary.requestFocus()
    }

    /** Loads the complaints list from its first page when restart, else its next page if there is one. */
    fun loadNextPage(restart: Boolean) {
        if (!restart && (isPageLoading || !hasMorePages)) return
        isPageLoading = true
        refreshPageState()
        val task = ProcessRecordLoadTask(this, clock.millis, restart, if (restart) 1 else pageCount + 1)
        lifecycleScope.launch { task.run() }
    }

    /** Renders the complaints list: one row per ticket, the empty or error text, the spinner and "more". */
    fun refreshPageState() {
        val rows = binding.footerLayout
        rows.removeAllViews()
        for (ticket in pendingItems) {
            val row = complaintText(getString(R.string.ticket_row, ticket.ticketId, ticket.reason, ticketStatusLabel(ticket.status),
                complaintTimes.format(Date((ticket.updatedAt ?: ticket.createdAt) * 1000))))
            if (ticket.unread) row.append("  " + getString(R.string.ticket_unread))
            row.tag = ticket
            rows.addView(row)
        }
        binding.spinner.visibility = visibleIf(isPageLoading)
        binding.undoText.text = currentVideoUrl
            ?: if (!isPageLoading && pendingItems.isEmpty()) getString(R.string.complaints_empty) else ""
        binding.replyText.visibility = visibleIf(hasMorePages && !isPageLoading)
    }

    /** Loads the open ticket's messages: its newest page when firstPage, else the next older page. */
    fun loadPlayback(firstPage: Boolean) {
        val ticket = currentFilter ?: return
        if (!firstPage && (isLoadingNext || lastErrorCode == null)) return
        isLoadingNext = true
        updateLoadingState()
        val task = MessageHistoryLoadTask(this, clock.millis, ticket, firstPage)
        lifecycleScope.launch { task.run() }
    }

    /** Renders the open ticket: its header, the control for older messages, and its messages. */
    fun reloadList() {
        val ticket = currentFilter ?: return
        var header = getString(R.string.ticket_row, ticket.ticketId, ticket.reason, ticketStatusLabel(ticket.status),
            complaintTimes.format(Date(ticket.createdAt * 1000)))
        ticket.videoTitle?.let { header += "\n" + getString(R.string.ticket_video, it) }
        binding.queueText.text = header
        val older = findViewById<TextView>(R.id.olderText)
        older.visibility = visibleIf(isLoadingNext || lastErrorCode != null)
        older.isEnabled = !isLoadingNext
        older.setText(if (isLoadingNext) R.string.loading else R.string.older_messages)
        val rows = findViewById<LinearLayout>(R.id.messageLayout)
        rows.removeAllViews()
        for (message in pendingOrders) {
            val fromUser = message.sender == "user"
            val row = complaintText(getString(R.string.message_row,
                getString(if (fromUser) R.string.sender_user else R.string.sender_support),
                complaintTimes.format(Date(message.createdAt * 1000))) + "\n" + message.content)
            row.gravity = if (fromUser) Gravity.END else Gravity.START
            rows.addView(row)
        }
    }

    /** Called when a message page has loaded or failed: renders the open ticket again. */
    fun updateLoadingState() = reloadList()

    private fun ticketStatusLabel(status: String): String = getString(when (status) {
        "processing" -> R.string.ticket_processing
        "replied" -> R.string.ticket_replied
        "resolved" -> R.string.ticket_resolved
        "closed" -> R.string.ticket_closed
        else -> R.string.ticket_open
    })

    private fun complaintText(text: String) = TextView(this).apply {
        this.text = text
        setPadding(0, 12, 0, 12)
        setTextColor(getColor(R.color.text_primary))
    }
    // endregion
    // region points and share (issue 12)
    // endregion
    // region update (issue 13)
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binding = bindViews()
        showScreen(Screen.HOME)
        binding.retryText.setOnClickListener { connectRuntime() }
        connectRuntime()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(message: String) = showMessage(message)

    fun extractErrorMessage(error: Throwable, fallbackMsg: String): String = extractErrorMessage(this, error, fallbackMsg)

    /** Shows one screen's container and hides the others; the search and category rows belong to HOME. */
    fun showScreen(screen: Screen) {
        currentScreen = screen
        val b = binding
        val player = screen == Screen.PLAYER
        b.contentLayout.visibility = if (player) View.GONE else View.VISIBLE
        b.playerLayout.visibility = if (player) View.VISIBLE else View.GONE
        b.listLayout.visibility = visibleIf(screen == Screen.HOME)
        b.rowLayout.visibility = visibleIf(screen == Screen.HOME)
        b.chipLayout.visibility = visibleIf(screen == Screen.HOME)
        b.actionLayout.visibility = visibleIf(screen == Screen.PURCHASED)
        b.mainScroll.visibility = visibleIf(screen == Screen.MINE)
        b.detailScroll.visibility = visibleIf(screen == Screen.ORDERS)
        b.reviewScroll.visibility = visibleIf(screen == Screen.COMPLAINTS)
        b.queueScroll.visibility = visibleIf(screen == Screen.COMPLAINT_DETAIL)
        b.likeText.isSelected = screen == Screen.HOME
        b.favText.isSelected = screen == Screen.PURCHASED
        b.commentText.isSelected = screen == Screen.MINE || screen == Screen.ORDERS ||
            screen == Screen.COMPLAINTS || screen == Screen.COMPLAINT_DETAIL
        b.appBar.setExpanded(true, false)
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    private fun <T : View> v(id: Int): T = findViewById(id)

    companion object : app.intrinsics.Companion, intrinsics.Companion {
        /** The companion instance, read (and discarded) by callers to make sure MainActivity's class is initialised. */
        @JvmField val DS_INVITE_PATTERN: Companion = this

        /** The text to show for a failed request: the server's own message when it gave one, else the fallback. */
        @JvmStatic
        fun extractErrorMessage(activity: MainActivity, error: Throwable, fallbackMsg: String): String =
            (error as? DsApiException)?.message?.takeIf { it.isNotBlank() } ?: fallbackMsg
    }

    private fun bindViews() = MainBinding(
            v(R.id.rootFrame), v(R.id.titleText), v(R.id.contentLayout), v(R.id.gridLayout),
            v(R.id.inputPrimary), v(R.id.inputSecondary), v(R.id.subtitleText), v(R.id.captionText),
            v(R.id.headerText), v(R.id.loadingBar), v(R.id.footerLayout), v(R.id.mainScroll),
            v(R.id.valueText), v(R.id.detailText), v(R.id.actionsLayout), v(R.id.infoText),
            v(R.id.searchInput), v(R.id.listLayout), v(R.id.emptyText), v(R.id.errorText),
            v(R.id.bottomLayout), v(R.id.countText), v(R.id.spinner), v(R.id.formLayout),
            v(R.id.detailScroll), v(R.id.badgeText), v(R.id.timeText), v(R.id.dateText),
            v(R.id.priceText), v(R.id.nameText), v(R.id.statusText), v(R.id.itemList),
            v(R.id.coordinatorRoot), v(R.id.toolbarTitle), v(R.id.appBar), v(R.id.coordinatorBody),
            v(R.id.linkText), v(R.id.rowLayout), v(R.id.descText), v(R.id.noteText),
            v(R.id.chipLayout), v(R.id.authorText), v(R.id.sourceText), v(R.id.rateText),
            v(R.id.rankText), v(R.id.scoreText), v(R.id.ratingText), v(R.id.reviewText),
            v(R.id.reviewScroll), v(R.id.replyText), v(R.id.replyLayout), v(R.id.likeText),
            v(R.id.shareText), v(R.id.commentText), v(R.id.favText), v(R.id.dismissText),
            v(R.id.confirmText), v(R.id.cancelText), v(R.id.retryText), v(R.id.helpText),
            v(R.id.moreText), v(R.id.lessText), v(R.id.captionLabel), v(R.id.bannerLayout),
            v(R.id.undoText), v(R.id.bannerProgress), v(R.id.bannerText), v(R.id.queueLayout),
            v(R.id.queueScroll), v(R.id.playText), v(R.id.topBar), v(R.id.backButton),
            v(R.id.toolLayout), v(R.id.dividerView), v(R.id.toolProgress), v(R.id.queueText),
            v(R.id.menuButton), v(R.id.menuLayout), v(R.id.toolText), v(R.id.closeButton),
            v(R.id.overlayView), v(R.id.menuText), v(R.id.overlayLayout), v(R.id.thumbImage),
            v(R.id.overlayText), v(R.id.playerLayout), v(R.id.playerProgress), v(R.id.thumbText),
            v(R.id.playerTitle), v(R.id.coverImage), v(R.id.playerFrame), v(R.id.playerSubtitle),
            v(R.id.controlsLayout), v(R.id.playButton), v(R.id.timestampText), v(R.id.elapsedText),
            v(R.id.trackList), v(R.id.durationText), v(R.id.seekFrame), v(R.id.seekBar),
            v(R.id.trackText), v(R.id.seekStartText), v(R.id.bufferFrame), v(R.id.seekEndText),
            v(R.id.placeholderView), v(R.id.bufferText), v(R.id.optionsButton), v(R.id.playerView),
            v(R.id.labelText), v(R.id.summaryText), v(R.id.extraText), v(R.id.actionLayout),
            v(R.id.itemRecycler), v(R.id.progressBar), v(R.id.notesText), v(R.id.rootCoordinator),
            v(R.id.emptyLabel), v(R.id.infoLabel), v(R.id.detailLabel), v(R.id.footerText),
            v(R.id.headerLabel), v(R.id.hintLabel), v(R.id.extraLabel), v(R.id.shareAppText),
            v(R.id.titleLabel), v(R.id.inputField), v(R.id.buttonLayout), v(R.id.indicatorBar),
            v(R.id.resultText), v(R.id.resultList), v(R.id.profileFooter)
    )
}
