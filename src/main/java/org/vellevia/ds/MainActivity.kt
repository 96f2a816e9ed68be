package org.vellevia.ds

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.account.AccountInfo as LoginSource
import app.binding.AuthFormViews
import app.binding.MainBinding
import app.bootstrap.AccountInfo
import app.bootstrap.DsAccountUpdate
import app.bootstrap.DsApiException
import app.bootstrap2.ConnectionFailure
import app.bootstrap2.ConnectionManager
import app.bootstrap2.RuntimeState
import app.bootstrap.Video
import app.purchase.ListLoader
import app.purchase.LoadStatusContinuation
import app.purchase.LoginMode
import app.purchase.RegisterDialogClickListener
import app.purchase.loadSessionCoroutine
import app.purchase.RequestClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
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
    /** Keeps login and bind submissions (AccountLoginTask) from overlapping. */
    @JvmField val accountMutex = Mutex()
    /** The open login or register dialog, if any. */
    @JvmField var authDialog: AlertDialog? = null
    /** The account this installation is signed in to, once its profile or a login gave it. */
    @JvmField var accountInfo: AccountInfo? = null
    /** The video that is open (the player area's); a login from its paywall sends its id. */
    @JvmField var currentItem: Video? = null

    /** Opens the login or the register (bind) dialog in place of an open one; source is where it was opened from. */
    fun showAuthDialog(mode: LoginMode, source: LoginSource) {
        authDialog?.dismiss()
        val form = AuthFormViews.inflate(layoutInflater)
        val register = mode == LoginMode.REGISTER
        form.titleText.setText(if (register) R.string.auth_register_title else R.string.auth_login_title)
        form.submitButton.setText(if (register) R.string.auth_bind else R.string.login)
        form.confirmInput.visibility = visibleIf(register)
        val builder = AlertDialog.Builder(this).setView(form.root)
        if (!register) builder.setNeutralButton(R.string.auth_go_register, RegisterDialogClickListener(this, source))
        val dialog = builder.create()
        authDialog = dialog
        dialog.show()
    }

    /** A login or bind went through: keeps the account (another account makes running tasks stale) and shows it. */
    fun onLoginSuccess(user: DsAccountUpdate, mode: LoginMode, source: LoginSource) {
        if (accountInfo?.accountId != user.accountId) clock.advance()
        accountInfo = AccountInfo(user.accountId, user.userNo, user.phoneMasked, user.registered, user.points)
        renderAccount()
        showMessage(if (mode == LoginMode.REGISTER) "绑定成功" else "登录成功")
    }

    /**
     * After a login whose rotated credential could not be stored: registers the installation again
     * through the recovery route (the server keeps its account), reloads the account and tells the form.
     */
    fun restoreAccountCredential(mode: LoginMode, source: LoginSource, onMessage: (String) -> Unit) {
        lifecycleScope.launch {
            val message = try {
                loadSessionCoroutine()
                loadAccount(null)
                if (mode == LoginMode.REGISTER) "账号凭据已恢复，请重新绑定" else "账号凭据已恢复，请重新登录"
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                extractErrorMessage(error, "账号凭据恢复失败，请重启应用")
            }
            onMessage(message)
        }
    }

    /** Loads the account's profile (ListLoader) onto the Mine screen; a given account id must still be the signed-in one. */
    fun loadAccount(accountId: String?) = refreshAccount(accountId, ListLoader(this, null))

    /** The same refresh through LoadStatusContinuation (the Mine screen, points that changed). */
    fun requestOwnedPlayback(accountId: String?) = refreshAccount(accountId, LoadStatusContinuation(this, null))

    private fun refreshAccount(accountId: String?, loader: Any) {
        val token = clock.millis
        binding.profileFooter.text = "正在加载账号信息…"
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val profile = withContext(Dispatchers.IO, loader as suspend CoroutineScope.() -> AccountInfo)
                if (!clock.isCurrent(token) || (accountId != null && accountInfo?.accountId != accountId)) return@launch
                accountInfo = profile
                renderAccount()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (clock.isCurrent(token)) binding.profileFooter.text = extractErrorMessage(error, "账号信息加载失败，请稍后重试")
            }
        }
    }

    /** The Mine screen's account part: phone, account number, points; register and bind only while no phone is bound. */
    private fun renderAccount() {
        val account = accountInfo ?: return
        val b = binding
        b.nameText.text = if (account.registered) account.phoneMasked.orEmpty() else "未绑定手机号"
        b.sourceText.text = "账号ID：" + account.displayId.orEmpty()
        b.scoreText.text = "积分：" + account.points
        b.rankText.visibility = visibleIf(!account.registered)
        b.ratingText.visibility = visibleIf(!account.registered)
        b.profileFooter.text = ""
    }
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

        // region account statics
        @JvmStatic
        fun onLoginSuccess(activity: MainActivity, user: DsAccountUpdate, mode: LoginMode, source: LoginSource) =
            activity.onLoginSuccess(user, mode, source)

        @JvmStatic
        fun restoreAccountCredential(activity: MainActivity, mode: LoginMode, source: LoginSource, onMessage: (String) -> Unit) =
            activity.restoreAccountCredential(mode, source, onMessage)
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
