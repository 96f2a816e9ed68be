package org.vellevia.ds

import android.os.Bundle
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
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.GestureDetector
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.bootstrap.AccountInfo
import app.bootstrap.Heartbeat
import app.bootstrap.PaymentState
import app.bootstrap.Video
import app.bootstrap.VideoDetail
import app.json.ActivityState
import app.preview.ClickListener
import app.preview.GestureController
import app.preview.OrientationListener
import app.preview.PendingPreviewSettlement
import app.preview.PendingSettlementStore
import app.preview.PlaybackController
import app.preview.PlayerTouchListener
import app.preview.PreviewLease
import app.preview.PreviewLeaseDecision
import app.preview.SeekBarListener
import app.purchase.LoadVideoContinuation
import app.purchase.PreviewSessionLoader
import app.purchase.StatusPollTask
import app.purchase.dismissTask
import app.purchase.notifyTask
import app.purchase.openVideoLink
import app.purchase.playTrialTask
import app.purchase.playVideo
import kotlinx.coroutines.CoroutineScope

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
    /** The video the player shows and its playback session (POST /v1/playback/sessions). */
    @JvmField var currentItem: Video? = null
    @JvmField var currentItem2: PaymentState? = null
    /** The player holder (ActivityState kind 8: the ExoPlayer and its data source), made on first playback. */
    @JvmField var exoPlayerHolder: ActivityState? = null
    /** The open session's preview lease, and the lease renewal in flight. */
    @JvmField var lastRequest: PreviewLease? = null
    @JvmField var pendingLoad: Job? = null
    /** Preview seconds left (counted down while an unpaid video plays) and the preview window, in seconds. */
    @JvmField var retryCount = 0
    @JvmField var currentPage2 = 0
    /** The preview is over and the paywall shows: playback stays paused until the video is paid. */
    @JvmField var isBusy = false
    /** The player is fullscreen. */
    @JvmField var isAutoPlay = false
    /** elapsedRealtime before which a failed renewal is not tried again. */
    @JvmField var lastRequestTime = 0L
    /** The preview seconds the server reported at the last renewal. */
    @JvmField var previewEpoch = 0
    /** A video link's id, kept until the activity resumes. */
    @JvmField var pendingPageIndex: Int? = null
    /** The signed-in account (issue 7's member; the player only reads its id). */
    @JvmField var accountInfo: AccountInfo? = null
    @JvmField var playbackController: PlaybackController? = null
    val sessionPreferences by lazy { PendingSettlementStore(applicationContext) }
    private var playbackStart = 0L
    private var buyRequested = false
    private var playbackJob: Job? = null
    private var pollJob: Job? = null
    private var orientationListener: OrientationListener? = null

    /**
     * Opens a video in the player: its detail (PlayVideo.kt), then a playback session, then playback.
     * [buy] shows the paywall at once when the video is not owned; [fullscreen] opens it fullscreen.
     */
    fun playVideo(video: Video, buy: Boolean = false, fullscreen: Boolean = false) {
        retryPendingSettlement()
        closePlayback()
        currentItem = video
        buyRequested = buy
        playerControls()
        binding.playerTitle.text = video.title
        binding.overlayText.text = video.title
        binding.playerSubtitle.text = ""
        binding.timestampText.text = ""
        binding.thumbText.text = ""
        showScreen(Screen.PLAYER)
        val guard = clock.millis
        val account = accountInfo?.id
        playbackJob = lifecycleScope.launch { playVideo(guard, account, fullscreen, Screen.PLAYER, video) }
    }

    fun openVideo(video: Video, buy: Boolean) = playVideo(video, buy)

    fun loadOrder(video: Video, buy: Boolean) = playVideo(video, buy)

    fun startPlayback(video: Video, buy: Boolean) = playVideo(video, buy)

    /** The video's detail through LoadVideoContinuation (GET /v1/videos/{id}). */
    suspend fun fetchVideoDetail(video: Video): VideoDetail =
        withContext(Dispatchers.IO, LoadVideoContinuation(this, video, null).asBlock())

    /** A video link's video (blocking; OpenVideoLink runs it on IO). */
    fun fetchVideoLink(videoId: Int): VideoDetail = userState.api.getVideo(videoId)

    /** Shows the detail on [screen] and opens its playback session. */
    fun updateScreenState(detail: VideoDetail, fullscreen: Boolean, screen: Screen) {
        val video = detail.video
        if (currentItem?.id != video.id) return
        currentItem = video
        binding.playerTitle.text = video.title
        binding.overlayText.text = video.title
        binding.playerSubtitle.text = "${video.duration} · ${video.hits} 人观看"
        (binding.extraControlsPrimary as TextView).text = video.title
        (binding.extraControlsSecondary as TextView).text = binding.playerSubtitle.text
        binding.timestampText.text = if (detail.entitled || detail.isFree) "已购买，可完整观看" else "可试看 ${detail.previewRemaining} 秒，购买后观看完整影片"
        binding.timestampText.visibility = View.VISIBLE
        if (currentScreen != screen) showScreen(screen)
        if (fullscreen) setFullscreen(true)
        playbackJob = lifecycleScope.launch {
            val session = try {
                withContext(Dispatchers.IO, PreviewSessionLoader(this@MainActivity, video, null).asBlock<PaymentState>())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (currentItem?.id == video.id) showMessage(extractErrorMessage(error, "播放会话创建失败，请重试"))
                return@launch
            }
            if (currentItem?.id == video.id && currentScreen == Screen.PLAYER) beginPlayback(session)
        }
    }

    /** Starts a session: its preview lease, the player on its media and the once-a-second status loop. */
    private fun beginPlayback(session: PaymentState) {
        val videoId = currentItem?.id ?: return
        val now = SystemClock.elapsedRealtime()
        currentItem2 = session
        playbackStart = now
        lastRequest = PreviewLease(session.leaseSeconds, now, session.entitled)
        retryCount = session.previewRemaining
        currentPage2 = session.previewSeconds
        previewEpoch = session.previewRemaining
        isBusy = false
        lastRequestTime = 0L
        val holder = exoPlayerHolder ?: ActivityState(this, userState.mediaClient) { message: Any? ->
            runOnUiThread { showMessage(message as String) }
        }.also { exoPlayerHolder = it }
        val player = holder.player ?: return
        binding.playerView.player = player
        val controls = playerControls()
        controls.setPlayer(holder)
        val media = DefaultMediaSourceFactory(holder.secondary as DataSource.Factory).createMediaSource(MediaItem.fromUri(session.manifestUrl))
        (holder.tertiary as ExoPlayer).setMediaSource(media)
        player.prepare()
        updateLoadState(session.entitled)
        if (buyRequested && !session.entitled) showPaywall(false)
        if (session.entitled || (session.leaseSeconds > 0 && session.previewRemaining > 0)) player.play() else updateProgress()
        controls.showControls()
        orientationListener?.enable()
        pollJob = lifecycleScope.launch { StatusPollTask(this@MainActivity, videoId, now, session.sessionId).run(this) }
    }

    /** Whether a tick belongs to the open session (video, start time and session id). */
    fun checkSession(videoId: Int, startTime: Long, token: String): Boolean =
        currentItem?.id == videoId && playbackStart == startTime && currentItem2?.sessionId == token

    fun checkPlaybackValid(videoId: Int, startTime: Long, token: String): Boolean = checkSession(videoId, startTime, token)

    fun isCurrent(videoId: Int, startTime: Long, token: String): Boolean = checkSession(videoId, startTime, token)

    /**
     * Applies a lease decision of the open session: no lease time left pauses; a lease near its end is
     * renewed (the session's heartbeat) unless a renewal runs or a failed one waits for its retry time.
     */
    fun onPlaybackEvent(decision: PreviewLeaseDecision, state: PaymentState, videoId: Int, startTime: Long, token: String) {
        if (!checkSession(videoId, startTime, token)) return
        val player = exoPlayerHolder?.player ?: return
        if (decision.mustPause && player.playWhenReady) player.pause()
        showLeaseText()
        if (decision.shouldRenew && pendingLoad?.isActive != true && SystemClock.elapsedRealtime() >= lastRequestTime) {
            renewLease(state, videoId, startTime, token)
        }
    }

    fun reportProgress(decision: PreviewLeaseDecision, state: PaymentState, videoId: Int, startTime: Long, token: String) =
        onPlaybackEvent(decision, state, videoId, startTime, token)

    /** The periodic heartbeat of a paid session. */
    fun reportProgress(state: PaymentState, videoId: Int, startTime: Long, token: String) {
        if (checkSession(videoId, startTime, token) && pendingLoad?.isActive != true) renewLease(state, videoId, startTime, token)
    }

    private fun renewLease(state: PaymentState, videoId: Int, startTime: Long, token: String) {
        val session = currentItem2 ?: state
        val position = ((exoPlayerHolder?.player?.currentPosition ?: 0L) / 1000L).toInt()
        pendingLoad = lifecycleScope.launch { playTrialTask(session, session.entitled, position, videoId, startTime, token) }
    }

    /** The session's heartbeat (blocking): the new lease, entitlement and preview seconds left. */
    fun loadTrialStatus(state: PaymentState, paid: Boolean, duration: Int): Heartbeat = userState.api.renewPlayback(state.sessionId, duration)

    /** A renewal finished: the preview seconds left follow the server's count. */
    fun finishProgress() {
        retryCount = previewEpoch
        showLeaseText()
    }

    /** The server has no preview time left for this video: the preview is over. */
    fun finishTimeout() = updateProgress()

    /** After a renewal: plays on when the lease was waiting for more time (and the paywall is not up). */
    fun switchPlayer(resume: Boolean) {
        if (resume && !isBusy) exoPlayerHolder?.player?.play()
    }

    /** Shows whether the open video is owned; an owned one hides the paywall. */
    fun updateLoadState(paid: Boolean) {
        if (paid) binding.summaryText.visibility = View.GONE
        showLeaseText()
    }

    /** The preview tip under the title goes once the preview plays. */
    fun hideTipView() {
        binding.timestampText.visibility = View.GONE
    }

    /** The preview is over: playback pauses and the paywall shows (also ActivityRunnable kinds 3 and 4). */
    fun updateProgress() {
        exoPlayerHolder?.player?.pause()
        showPaywall(true)
    }

    private fun showPaywall(ended: Boolean) {
        if (ended) isBusy = true
        binding.summaryText.text = if (ended) "试看已结束\n购买后观看完整影片" else "购买后观看完整影片"
        binding.summaryText.visibility = View.VISIBLE
    }

    private fun showLeaseText() {
        binding.thumbText.text = if (currentItem2?.entitled == true) "已购买" else "试看剩余 $retryCount 秒"
    }

    /** Settles the preview session once it is left (the store keeps it until that succeeds; DismissTask). */
    fun loadSettlement(settlement: PendingPreviewSettlement) = userState.api.settlePlayback(settlement)

    /** Leaves the open session: stops the player and stores and settles the session. */
    fun closePlayback() {
        playbackJob?.cancel()
        pollJob?.cancel()
        pendingLoad?.cancel()
        orientationListener?.disable()
        val session = currentItem2
        val video = currentItem
        val player = exoPlayerHolder?.player
        if (session != null && video != null && player != null) {
            val settlement = PendingPreviewSettlement(ownerId(), video.id, session.sessionId, player.isPlaying, (player.currentPosition / 1000L).toInt(), System.currentTimeMillis())
            sessionPreferences.prefs.edit().putString("account_id", settlement.accountId).putString("session_id", settlement.sessionId)
                .putInt("video_id", settlement.videoId).putInt("position_seconds", settlement.positionSeconds)
                .putBoolean("was_playing", settlement.wasPlaying).putLong("created_at", settlement.createdAtMillis).apply()
            lifecycleScope.launch { dismissTask(settlement, null) }
        }
        if (player != null) exoPlayerHolder?.stopAndClear()
        currentItem2 = null
        lastRequest = null
        isBusy = false
        playbackStart = 0L
        playbackController?.let { if (it.locked) it.setLocked(false) }
        if (isAutoPlay) setFullscreen(false)
        binding.summaryText.visibility = View.GONE
    }

    /** Retries a settlement left from an earlier session (NotifyTask). */
    private fun retryPendingSettlement() {
        if (!::userState.isInitialized) return
        val pending = sessionPreferences.loadPending() ?: return
        lifecycleScope.launch { notifyTask(pending) }
    }

    private fun ownerId(): String = accountInfo?.id ?: userState.api.credentialStore.load()?.installationId ?: ""

    /** The fullscreen player: the video takes the screen, the extra controls show, the bars hide. */
    fun setFullscreen(fullscreen: Boolean) {
        isAutoPlay = fullscreen
        val b = binding
        b.topBar.visibility = if (fullscreen) View.GONE else View.VISIBLE
        b.playerFrame.layoutParams = b.playerFrame.layoutParams.apply {
            height = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else (220 * resources.displayMetrics.density).toInt()
        }
        b.optionsButton.setImageResource(if (fullscreen) 2131231012 else 2131231011)
        requestedOrientation = if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val bars = WindowInsetsControllerCompat(window, b.rootFrame)
        if (fullscreen) bars.hide(WindowInsetsCompat.Type.systemBars()) else bars.show(WindowInsetsCompat.Type.systemBars())
        playbackController?.let {
            it.showExtraControls = fullscreen
            it.updateControlsVisibility()
        }
    }

    fun enterFullscreen() = setFullscreen(true)

    /** Shares the open video's title and link through the system share sheet. */
    fun shareCurrentVideo() {
        val video = currentItem ?: return
        val link = userState.downloadBase.trimEnd('/') + "/v/" + video.id
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, video.title)
            .putExtra(Intent.EXTRA_TEXT, "《${video.title}》 $link")
        startActivity(Intent.createChooser(send, getString(R.string.share_video)))
    }

    /** A shared video link (…/v/<id>) brought to the running app opens that video (OpenVideoLink). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val id = intent.data?.takeIf { it.pathSegments.size == 2 && it.pathSegments[0] == "v" }?.lastPathSegment?.toIntOrNull() ?: return
        if (::userState.isInitialized) lifecycleScope.launch { openVideoLink(id) } else pendingPageIndex = id
    }

    override fun onResume() {
        super.onResume()
        val id = pendingPageIndex ?: return
        if (!::userState.isInitialized) return
        pendingPageIndex = null
        lifecycleScope.launch { openVideoLink(id) }
    }

    /** Auto-rotation may enter fullscreen only on the player, with a player, no paywall and no overlay. */
    private fun canAutoFullscreen(): Boolean = currentScreen == Screen.PLAYER && exoPlayerHolder != null && !isBusy &&
        binding.bannerLayout.visibility != View.VISIBLE && binding.overlayLayout.visibility != View.VISIBLE

    /** The player controls, made once: gestures on the video, the buttons, the seek bar and auto-rotation. */
    private fun playerControls(): PlaybackController = playbackController ?: PlaybackController(
        this, binding, { fullscreen: Any? -> setFullscreen(fullscreen as Boolean) }, { canAutoFullscreen() },
    ).also { controls ->
        playbackController = controls
        controls.gestureHandler = GestureController(controls)
        controls.gestureDetector = GestureDetector(this, controls.gestureHandler)
        binding.overlayView.setOnTouchListener(PlayerTouchListener(controls))
        binding.seekBar.setOnSeekBarChangeListener(SeekBarListener(controls))
        binding.playButton.setOnClickListener(ClickListener(controls, 0))
        binding.placeholderView.setOnClickListener(ClickListener(controls, 1))
        binding.optionsButton.setOnClickListener(ClickListener(controls, 2))
        binding.menuButton.setOnClickListener(ClickListener(controls, 3))
        orientationListener = OrientationListener(controls, this)
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                closePlayback()
                controls.handler.removeCallbacksAndMessages(null)
                exoPlayerHolder?.player?.release()
                exoPlayerHolder = null
            }
        })
        controls.updateControlsVisibility()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Function2<Any?, Any?, Any?>.asBlock(): suspend CoroutineScope.() -> T = this as suspend CoroutineScope.() -> T
    // endregion
    // region purchase (issue 9)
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
        if (currentScreen == Screen.PLAYER && screen != Screen.PLAYER) closePlayback()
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

        // region player statics
        /** ActivityCallback kinds 1-4 (a card's video): mask bit 2 leaves [buy] at its default. */
        @JvmStatic
        fun playVideo(activity: MainActivity, video: Video, buy: Boolean, mask: Int) =
            activity.playVideo(video, if (mask and 2 != 0) false else buy)

        /** ActivityRunnable kinds 3 and 4: the preview is over. */
        @JvmStatic
        fun updateProgress(activity: MainActivity) = activity.updateProgress()

        /** PlaybackTicker: a lease decision for the session it ticks for. */
        @JvmStatic
        fun updatePreviewLease(activity: MainActivity, decision: PreviewLeaseDecision, session: PaymentState, videoId: Int, startTime: Long, token: String) =
            activity.onPlaybackEvent(decision, session, videoId, startTime, token)
        // endregion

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
