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
import android.content.ActivityNotFoundException
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.bootstrap2.ConnectionState
import app.purchase.ConfirmClickListener
import app.purchase.UpdateInsetsListener
import app.purchase.checkUpdate
import app.update.UpdateInfo
import app.update.UpdateManager
import app.update.UpdatePackage
import kotlinx.coroutines.flow.first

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
    // endregion
    // region update (issue 13)
    /** The session's update manager: the connected runtime's download base and client. */
    lateinit var updateManager: UpdateManager
    /** The repair-version check's manager (physical network), kept once its update dialog is shown. */
    @JvmField var updateDialog: UpdateManager? = null
    /** The release the update dialog offers; read again when the install permission comes back. */
    @JvmField var pageLoader: UpdateInfo? = null
    /** The verified APK waiting to be installed. */
    @JvmField var playbackSource: UpdatePackage? = null
    /** The running update download (the progress dialog's cancel button, DialogButtonListener 1, cancels it). */
    @JvmField var cancelJob2: Job? = null
    /** Fullscreen player mode: the root then takes no system-bar padding (UpdateInsetsListener; player area's). */
    @JvmField var isAutoPlay = false
    private var updateAlert: AlertDialog? = null
    /** The system's "install unknown apps" screen; its result goes to UpdateInsetsListener. */
    private val installPermission =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            UpdateInsetsListener(this) as ActivityResultCallback<ActivityResult>,
        )

    init {
        // Once created: the session's update manager, then the automatic check when the runtime is first ready.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                updateManager = UpdateManager(applicationContext, { updateSession().downloadBase }, { updateSession().transportClient }, null)
                lifecycleScope.launch {
                    repository.stateFlow.first { it.connection == ConnectionState.READY }
                    checkForUpdate()
                }
            }
        })
    }

    private fun updateSession(): RuntimeState =
        repository.activeSession.get() ?: throw IllegalStateException("运行环境尚未初始化")

    /** The automatic check (ActivityRunnable 0 and 1): quiet unless a newer release exists. */
    fun checkForUpdate() {
        lifecycleScope.launch { checkUpdate(false) }
    }

    /** Offers a release; install goes through ConfirmClickListener, a mandatory one can't be dismissed. */
    fun showUpdateDialog(checkState: UpdateManager, info: UpdateInfo) {
        pageLoader = info
        updateAlert?.dismiss()
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_dialog_title, info.versionName))
            .setMessage(info.releaseNotes.ifEmpty { getString(R.string.update_dialog_message) })
            .setPositiveButton(R.string.update_install, ConfirmClickListener(this, info, checkState, 0))
            .setCancelable(!info.mandatory)
        if (!info.mandatory) builder.setNegativeButton(R.string.update_later, null)
        updateAlert = builder.show()
    }

    /** Downloads (resuming a part file) and verifies the release's APK, then hands it to the installer. */
    fun installUpdate(manager: UpdateManager, info: UpdateInfo) {
        pageLoader = info
        cancelJob2?.cancel()
        val progress = AlertDialog.Builder(this).setTitle(R.string.update_downloading).setMessage("0%").setCancelable(false).show()
        cancelJob2 = lifecycleScope.launch {
            try {
                val verified = manager.prepareVerifiedApk(info) { step ->
                    val percent = if (step.totalBytes > 0) step.downloadedBytes * 100 / step.totalBytes else 0
                    runOnUiThread { progress.setMessage("$percent%") }
                }
                applyUpdate(verified)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                showMessage(getString(R.string.update_download_failed, error.message ?: error.javaClass.simpleName))
            } finally {
                progress.dismiss()
                cancelJob2 = null
            }
        }
    }

    /** Installs a verified APK, asking first for the install permission when the app lacks it. */
    fun applyUpdate(verified: UpdatePackage) {
        playbackSource = verified
        if (!packageManager.canRequestPackageInstalls()) {
            installPermission.launch((updateDialog ?: updateManager).createUnknownSourcesIntent())
            return
        }
        installPackage(verified)
    }

    /** The package installer's intent for the APK, through the app's FileProvider. */
    fun installPackage(verified: UpdatePackage) {
        try {
            startActivity((updateDialog ?: updateManager).createInstallIntent(verified))
        } catch (error: ActivityNotFoundException) {
            showMessage(getString(R.string.update_installer_missing))
        }
    }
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
