package org.vellevia.ds

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.binding.MainBinding
import app.bootstrap.DsApiException
import app.bootstrap2.ConnectionFailure
import app.bootstrap2.ConnectionManager
import app.bootstrap2.RuntimeState
import app.purchase.RequestClock
import app.account.AccountInfo as LoginSource
import app.bootstrap.DsAccountUpdate
import app.bootstrap.HistoryOrder
import app.bootstrap.PurchasedVideoPage
import app.bootstrap2.ConnectRuntimeAction
import app.purchase.CatalogPageRequest
import app.purchase.CodeRedeemer
import app.purchase.FetchPurchasesSuspend
import app.purchase.LoginMode
import app.purchase.OrderLoadTask
import app.purchase.toStatusLabel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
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
    // endregion
    // region orders (issue 10)
    /** The orders screen: the orders loaded so far, the last page shown, whether more follow, the last load's error. */
    @JvmField val historyList = mutableListOf<HistoryOrder>()
    @JvmField var pageIndex = 0
    @JvmField var canLoadMore = false
    @JvmField var errorMessage: String? = null
    @JvmField var isRefreshing = false

    /** Keeps the website code sync (SyncDialogTask) from overlapping another one. */
    @JvmField val dataStoreLock = Mutex()

    /** The object ChatRefresher loads the purchased list through: the activity's own blocking loaders. */
    val bootstrapManager: MainActivity get() = this

    /** Loads the orders' first page again (restart), or the page after the last one while more follow (OrderLoadTask). */
    fun loadOrders(restart: Boolean) {
        if (!restart && (isRefreshing || !canLoadMore)) return
        isRefreshing = true
        renderOrders()
        val page = if (restart) 1 else pageIndex + 1
        val requestId = clock.millis
        lifecycleScope.launch { OrderLoadTask(this@MainActivity, requestId, restart, page).run() }
    }

    /** Shows the orders: a heading (count, loading or error), one row per order with its status, and "more" while more follow. */
    fun renderOrders() {
        binding.countText.text = errorMessage ?: when {
            historyList.isEmpty() -> if (isRefreshing) "正在加载订单…" else "暂无订单"
            else -> "共 ${historyList.size} 笔订单"
        }
        val rows = findViewById<LinearLayout>(R.id.orderRows)
        rows.removeAllViews()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        for (order in historyList) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(16, 16, 16, 16) }
            row.addView(orderText(order.productName ?: order.videoTitle ?: productLabel(order.productType), 16f, R.color.text_primary))
            val amount = order.amount?.let { "¥" + String.format(Locale.US, "%.2f", it) + " · " }.orEmpty()
            row.addView(orderText(amount + time.format(Date(order.createdAt * 1000)) + " · " + toStatusLabel(order.status, order.paid), 14f, R.color.text_secondary))
            // The pay-again (ActionClickListener kind 1) and query (DialogClickListener's order form) buttons.
            if (!order.paid) row.addView(orderText("重新支付", 15f, R.color.accent).apply { tag = order })
            if (order.canManualCheck) row.addView(orderText("查询订单", 15f, R.color.primary).apply { tag = order })
            rows.addView(row)
        }
        findViewById<TextView>(R.id.ordersMore).apply {
            visibility = if (canLoadMore) View.VISIBLE else View.GONE
            isEnabled = !isRefreshing
            text = if (isRefreshing) "正在加载…" else getString(R.string.orders_more)
        }
    }

    private fun orderText(text: String, size: Float, color: Int) = TextView(this).apply {
        this.text = text
        textSize = size
        setTextColor(getColor(color))
        setPadding(0, 4, 0, 4)
    }

    private fun productLabel(type: String?) = when (type) {
        "single" -> "单片购买"
        "hour" -> "小时卡"
        "day" -> "天卡"
        "week" -> "周卡"
        "month" -> "月卡"
        "year" -> "年卡"
        else -> "订单"
    }

    /** One page of the videos the account owns (FetchPurchasesSuspend, GET /v1/purchases/videos); blocking, run on IO. */
    fun loadChat(request: CatalogPageRequest): PurchasedVideoPage =
        // The body makes its one request and returns without suspending, so it runs here directly.
        FetchPurchasesSuspend(this, request, null).invoke(null, null) as PurchasedVideoPage

    /** Redeems a website purchase code (CodeRedeemer) and answers the account it joined; blocking, run on IO. */
    fun redeemCode(code: String): DsAccountUpdate = CodeRedeemer(this, code, null).invoke(null, null) as DsAccountUpdate

    /** A website code went through (SyncDialogTask): what it bought is now the account's, and the orders show it. */
    fun saveSession(account: DsAccountUpdate, mode: LoginMode, source: LoginSource) {
        showMessage(if (account.entitlementsChanged) "购买权益已同步" else "网站购买口令已绑定")
        if (currentScreen == Screen.ORDERS) loadOrders(true)
    }

    /**
     * A website code whose rotated credential could not be kept (SyncDialogTask): the installation is
     * registered again through the recovery route (ConnectRuntimeAction), then the dialog is told.
     */
    fun showAuthDialog(mode: LoginMode, source: LoginSource, onMessage: (String) -> Unit) {
        lifecycleScope.launch {
            val message = try {
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO, ConnectRuntimeAction(repository, null) as suspend CoroutineScope.() -> Any?)
                "账号凭据已恢复，请重新同步"
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                extractErrorMessage(error, "账号凭据恢复失败，请重启应用")
            }
            onMessage(message)
        }
    }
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
