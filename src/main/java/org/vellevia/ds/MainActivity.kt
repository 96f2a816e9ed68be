package org.vellevia.ds

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import android.app.Dialog
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import app.bootstrap.AccountInfo
import app.bootstrap.AuthMode
import app.bootstrap.LinkState
import app.bootstrap.OrderInfo
import app.bootstrap.OrderStatus
import app.bootstrap.PaymentSession
import app.bootstrap.PaymentState
import app.bootstrap.Video
import app.json.ActivityState
import app.payment.FileStore
import app.payment.PaymentRecord
import app.purchase.FetchStateSuspend
import app.purchase.LoadSessionContinuation
import app.purchase.PaymentGate
import app.purchase.PaymentSessionCoroutine
import app.purchase.buildPaymentIntent
import app.purchase.optionGroup
import app.purchase.pollPaymentStatus
import app.purchase.statusText
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.binding.MainBinding
import app.bootstrap.DsApiException
import app.bootstrap2.ConnectionFailure
import app.bootstrap2.ConnectionManager
import app.bootstrap2.RuntimeState
import app.purchase.RequestClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    /** The open pay-method sheet (layout 2131558448; its views are ActivityState kind 5). */
    @JvmField var actionSheet: BottomSheetDialog? = null
    /** A payment launch is running: set by the pay button, cleared when the launch ends or the sheet closes. */
    @JvmField var autoPlay = false
    /** The pay methods, kept after the first load. */
    @JvmField var itemList: List<AuthMode> = emptyList()
    /** The paywall's products (plans). */
    @JvmField var items: List<OrderInfo> = emptyList()
    /** The running payment launch (PaymentLaunchTask, or an order paid again). */
    @JvmField var downloadJob: Job? = null
    /** The pending purchase: the session whose checkout page is open, its video and its account. */
    @JvmField var cachedOrder: PaymentSession? = null
    @JvmField var pendingDuration = 0
    @JvmField var pendingTitle = ""
    private var paymentPoll: Job? = null
    /** The pending purchase record (one record, encrypted). */
    val downloadFile: FileStore by lazy { FileStore(this) }
    val filterState = PaymentGate(this)

    // Members of other areas that the purchase code reads; the areas that own them fill them in.
    /** The video on the player (catalog, player). */
    @JvmField var currentItem: Video? = null
    /** The current video's playback session, which says whether the account owns it (player). */
    @JvmField var currentItem2: PaymentState? = null
    /** The signed-in account (account). */
    @JvmField var accountInfo: AccountInfo? = null
    /** The points and share sheet (points and share). */
    @JvmField var progressDialog: Dialog? = null

    /** After a purchase: the account's playback rights are reloaded (account, player). */
    fun requestPlayback(accountId: String?) {
    }

    /** Restarts the player on a video (player). */
    fun startPlayer(video: Video, buy: Boolean) {
        currentItem = video
        showScreen(Screen.PLAYER)
    }

    /** Opens a video that was bought while another screen showed (player). */
    fun requestCategory(videoId: Int) {
    }

    /** A payment may start for this video: it is on the player, its playback session says it is not owned, and an account is known. */
    fun canStartPayment(videoId: Int): Boolean {
        val session = currentItem2 ?: return false
        return currentScreen == Screen.PLAYER && currentItem?.id == videoId && session.video.id == videoId &&
            !session.isPaid && !accountInfo?.accountId.isNullOrBlank() && ::userState.isInitialized
    }

    /** Whether the video's ownership is known (its playback session has loaded): the pay button opens the sheet then. */
    fun isOwned(videoId: Int): Boolean = currentItem2?.video?.id == videoId

    /** Before the pay sheet opens: a video the account already owns says so. */
    fun showOwnedNotice() {
        if (currentItem2?.isPaid == true) showMessage("已购买，可直接观看")
    }

    /** The pay button when no payment can start: the current video's playback session is loaded again. */
    fun retryPayment() {
        currentItem?.let { startPlayer(it, false) }
    }

    /** The pay methods (blocking; run on the IO dispatcher). */
    fun fetchVideos(): List<AuthMode> = FetchStateSuspend(this, null).invoke()

    /** A payment session's status (blocking; run on the IO dispatcher). */
    fun fetchOrderStatus(link: LinkState): OrderStatus = LoadSessionContinuation(this, link, null).invoke(null, null) as OrderStatus

    /** Ends the wait for a session: its stored record is removed, and the pending purchase if it is this one. */
    fun clearPendingRequest(orderNo: String) {
        downloadFile.clearRecordForSession(orderNo)
        if (cachedOrder?.sessionId == orderNo) cachedOrder = null
    }

    /** Back from the checkout page: the pending session is polled until it is paid, fails or the polls run out. */
    fun checkPendingPayment() {
        val session = cachedOrder ?: return
        if (paymentPoll?.isActive == true) return
        val accountId = pendingTitle
        val videoId = pendingDuration
        // Dispatched after onResume, so the poll sees the activity resumed.
        paymentPoll = lifecycleScope.launch(Dispatchers.Main) { pollPaymentStatus(accountId, videoId, LinkState(session.sessionId)) }
    }

    override fun onResume() {
        super.onResume()
        checkPendingPayment()
    }

    /** Fills the pay sheet with a card per pay method; with none, the status line says so. */
    fun renderPayMethods(views: ActivityState, sheet: BottomSheetDialog, product: OrderInfo, methods: List<AuthMode>) {
        val grid = views.optionGroup
        val status = views.statusText
        grid.removeAllViews()
        status.setOnClickListener(null)
        status.visibility = if (methods.isEmpty()) View.VISIBLE else View.GONE
        if (methods.isEmpty()) status.text = "暂无可用支付方式"
        val density = resources.displayMetrics.density
        for (method in methods) {
            val card = TextView(this)
            card.text = method.name
            card.tag = method
            card.gravity = Gravity.CENTER
            card.minHeight = (48 * density).toInt()
            card.setTextColor(getColor(R.color.text_primary))
            card.isEnabled = !autoPlay
            grid.addView(card, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0 })
        }
    }

    /** Pays an order again (orders screen): a new session for its video and product through the first pay method, then its checkout page. */
    fun startPayment(videoId: Int?, productType: String?, title: String) {
        val accountId = accountInfo?.accountId
        if (videoId == null || accountId.isNullOrBlank() || downloadJob?.isActive == true) {
            showMessage("该订单暂时无法支付")
            return
        }
        val guard = clock.millis
        showMessage("正在打开$title…")
        downloadJob = lifecycleScope.launch {
            try {
                val session = withContext(Dispatchers.IO) {
                    val method = itemList.ifEmpty { fetchVideos() }.first()
                    PaymentSessionCoroutine(this@MainActivity, videoId, OrderInfo(productType ?: "single", title, 0.0), method).load()
                }
                if (!clock.isCurrent(guard)) return@launch
                FileStore.savePendingPurchase(downloadFile, PaymentRecord(accountId, session.sessionId, videoId, session.expiresAt))
                cachedOrder = session
                pendingDuration = videoId
                pendingTitle = accountId
                startActivity(buildPaymentIntent(this@MainActivity, session.purchaseUrl))
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                showMessage(extractErrorMessage(error, "支付通道打开失败，请重试"))
            } finally {
                downloadJob = null
            }
        }
    }

    /** A dialog's width: the given dp, at most the given fraction of the screen. */
    fun dialogWidth(maxDp: Int, fraction: Float): Int {
        val metrics = resources.displayMetrics
        return minOf((maxDp * metrics.density).toInt(), (metrics.widthPixels * fraction).toInt())
    }
    // endregion
    // region orders (issue 10)
    // endregion
    // region complaints (issue 11)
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

        // region purchase statics
        /** A price for display: at most two decimals, no trailing zeros (9.9, 10). */
        @JvmStatic
        fun formatDecimal(value: Double): String =
            java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        // endregion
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
