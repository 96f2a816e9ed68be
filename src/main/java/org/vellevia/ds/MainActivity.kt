package org.vellevia.ds

import android.os.Bundle
import android.app.Dialog
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.binding.ShareViews
import app.bootstrap.AccountInfo
import app.bootstrap.PendingRedemptionStore
import app.bootstrap.Share
import app.bootstrap.Video
import app.purchase.ExchangeConfirmListener
import app.purchase.PointsExchangeClickListener
import app.purchase.ShareInfoLoader
import app.purchase.ShareVideoContinuation
import app.purchase.runBody
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.function.Supplier
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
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
    // endregion
    // region orders (issue 10)
    // endregion
    // region complaints (issue 11)
    // endregion
    // region points and share (issue 12)
    /** The signed-in account: its id, invite code (displayId) and points (the account area loads it; issue 7). */
    @JvmField var accountInfo: AccountInfo? = null
    /** The video the player has open (the player area sets it; issue 8). */
    @JvmField var currentItem: Video? = null
    /** A 1-point exchange for the current video is in flight (PointsExchangeClickListener, UnlockTrackJob). */
    @JvmField var controlsVisible = false
    /** A day-pass exchange is in flight (ExchangeConfirmListener, ExchangeConfirmJob). */
    @JvmField var hasSession = false
    /** Pending redemptions with their idempotency keys, kept until the server has answered one. */
    @JvmField val redemptionStore: Lazy<PendingRedemptionStore> = lazy { PendingRedemptionStore(applicationContext) }
    /** The same store under the name ExchangeConfirmListener reads (`backPressHandler.get()`). */
    @JvmField val backPressHandler = Supplier { redemptionStore.value }
    /** The share / points sheet and its views while it is open. */
    @JvmField var progressDialog: Dialog? = null
    @JvmField var menuHelper: ShareViews? = null
    /** The share of the sheet's video as last loaded. */
    @JvmField var pendingOrder: Share? = null
    /** The video the open sheet shares and exchanges (the player's video), or null from the other screens. */
    private var shareVideo: Video? = null

    /**
     * Opens the share / points sheet: the balance with share visitors and invited installs, the
     * invite code, and on the player the current video's share link and its 1-point exchange.
     * [source] is the entry-source enum (where the sheet was opened from: the paywall or Mine).
     */
    fun showShareSheet(@Suppress("UNUSED_PARAMETER") source: Enum<*>) {
        progressDialog?.dismiss()
        val views = ShareViews(layoutInflater.inflate(R.layout.sheet_share, null))
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(views.root)
        shareVideo = currentItem?.takeIf { currentScreen == Screen.PLAYER }
        views.exchangeButton.visibility = if (shareVideo != null) View.VISIBLE else View.GONE
        views.exchangeButton.setOnClickListener(PointsExchangeClickListener(this, views, 0))
        views.errorView.setOnClickListener(PointsExchangeClickListener(this, views, 1))
        views.shareButton.setOnClickListener { shareFromSheet() }
        progressDialog = dialog
        menuHelper = views
        dialog.show()
        handleShareAction(views)
    }

    /** Loads (or reloads, from the sheet's retry line) the open sheet's balance, invite code and share. */
    fun handleShareAction(views: ShareViews) {
        if (menuHelper !== views) return
        val requestId = clock.millis
        val video = shareVideo
        val known = pendingOrder?.takeIf { video != null && it.videoId == video.id && it.expiresAt > System.currentTimeMillis() / 1000 }
        views.errorView.visibility = View.GONE
        views.shareButton.isEnabled = false
        views.pointsText.text = "正在读取积分…"
        lifecycleScope.launch {
            try {
                val (balance, share) = withContext(Dispatchers.IO) {
                    val balance = userState.api.fetchPointsBalance()
                    val share: Share? = when {
                        known != null -> runBody(ShareInfoLoader(this@MainActivity, known, null))
                        video != null -> runBody(ShareVideoContinuation(this@MainActivity, video, null))
                        else -> null
                    }
                    balance to share
                }
                if (!clock.isCurrent(requestId) || menuHelper !== views) return@launch
                val summary = balance.summary
                accountInfo = accountInfo?.copy(points = summary.points)
                views.pointsText.text = "我的积分：${summary.points}　有效访问 ${summary.validVisitors}　邀请安装 ${summary.validInstalls}"
                val invite = accountInfo?.displayId
                views.inviteText.text = if (invite.isNullOrBlank()) "快播号正在分配" else "我的快播号：$invite"
                if (share != null) {
                    pendingOrder = share
                    bindShare(share)
                }
                views.shareButton.isEnabled = true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (clock.isCurrent(requestId) && menuHelper === views) {
                    views.errorView.text = extractErrorMessage(error, "分享信息读取失败，点击重试")
                    views.errorView.visibility = View.VISIBLE
                }
            }
        }
    }

    /** Shows a share's link and progress in the open sheet, when it is the sheet's video. */
    fun bindShare(share: Share) {
        val views = menuHelper ?: return
        if (shareVideo?.id != share.videoId) return
        views.linkText.text = buildString {
            append(share.shareTitle).append('\n').append(share.shareUrl).append('\n')
            append("有效访问 ${share.validVisitors} 次，已得 ${share.awardedPoints} 积分")
            if (share.currentVideoUnlocked) append("，本片已解锁") else append("，再有 ${share.clicksToNextPoint} 次访问得 1 积分")
        }
    }

    /** Hands the video's share link, or else the invite code, to the system share sheet. */
    private fun shareFromSheet() {
        val share = pendingOrder?.takeIf { it.videoId == shareVideo?.id }
        val invite = accountInfo?.displayId
        val text = when {
            share != null -> share.shareText + "\n" + share.shareUrl
            !invite.isNullOrBlank() -> "我的快播号：$invite"
            else -> {
                showToast("快播号正在分配，请稍后再试")
                return
            }
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, "分享"))
    }

    /** Reads the balance and the day pass's price, then asks to confirm the day-pass exchange (ExchangeConfirmListener). */
    fun showExchangeDialog() {
        if (hasSession) {
            showMessage("兑换正在处理中，请稍候")
            return
        }
        val requestId = clock.millis
        lifecycleScope.launch {
            val balance = try {
                withContext(Dispatchers.IO) { userState.api.fetchPointsBalance() }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (clock.isCurrent(requestId)) showMessage(extractErrorMessage(error, "积分信息读取失败，请稍后重试"))
                return@launch
            }
            if (!clock.isCurrent(requestId)) return@launch
            val points = balance.summary.points
            accountInfo = accountInfo?.copy(points = points)
            AlertDialog.Builder(this@MainActivity)
                .setTitle("积分兑换")
                .setMessage("使用 ${balance.dayPassPoints} 积分兑换全站畅看 1 天（当前积分 $points）")
                .setNegativeButton("取消", null)
                .setPositiveButton("兑换", ExchangeConfirmListener(this@MainActivity, balance.dayPassPoints))
                .show()
        }
    }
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
