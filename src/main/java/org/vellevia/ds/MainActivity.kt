package org.vellevia.ds

import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.app.Dialog
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.binding.ShareViews
import app.bootstrap.AccountInfo
import app.bootstrap.PendingRedemptionStore
import app.bootstrap.Share
import app.bootstrap.Video
import app.purchase.ExchangeConfirmListener
import app.purchase.ClickAction
import app.purchase.ActivityCallback
import app.purchase.foregroundLoopTask
import app.purchase.observeTask
import app.purchase.LayoutChangeListener
import app.purchase.LazyFactory
import app.purchase.MainActionClickListener
import app.purchase.MenuClickListener
import app.purchase.ScrollListener
import app.purchase.AppConfigLoader
import app.bootstrap.DsAppConfig
import androidx.activity.OnBackPressedCallback
import app.purchase.FooterSpanLookup
import app.purchase.PointsExchangeClickListener
import app.purchase.ShareInfoLoader
import app.purchase.ShareVideoContinuation
import app.purchase.runBody
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.sheet.InfoDialog
import java.util.function.Supplier
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.GridLayout
import app.bootstrap.PayChannel
import app.bootstrap.LinkState
import app.bootstrap.Product
import app.bootstrap.OrderStatus
import app.bootstrap.PaymentSession
import app.bootstrap.PlaybackSession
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
import app.binding.MainBinding
import app.bootstrap.CategoryItem
import app.account.EntrySource
import app.binding.AuthFormViews
import app.bootstrap.DsAccountUpdate
import app.bootstrap.DsApiException
import app.bootstrap.VideoPage
import app.bootstrap2.ConnectionFailure
import app.bootstrap2.ConnectionManager
import app.bootstrap2.RuntimeState
import app.cover.CoverListAdapter
import app.cover.LoadState
import app.purchase.CatalogPageRequest
import app.purchase.CatalogPageState
import app.purchase.CategoryLoader
import app.purchase.ClearButtonWatcher
import app.purchase.FilterMode
import app.purchase.RelatedPageLoader
import app.purchase.HomePageLoader
import app.purchase.FreePageLoader
import app.purchase.ProfileLoader
import app.purchase.LoadProfileContinuation
import app.purchase.LoginMode
import app.purchase.RegisterDialogClickListener
import app.purchase.reconnectRuntime
import app.bootstrap.ComplaintTicket
import app.bootstrap.FeedbackMessage
import app.purchase.MessageHistoryLoadTask
import app.purchase.ProcessRecordLoadTask
import app.purchase.RequestClock
import java.io.IOException
import app.bootstrap.HistoryOrder
import app.bootstrap.PurchasedVideoPage
import app.bootstrap2.ConnectRuntimeAction
import app.purchase.CodeRedeemer
import app.purchase.PurchasedPageLoader
import app.purchase.ProductListLoader
import app.purchase.UnlockPollTask
import app.purchase.FetchPurchasesSuspend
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
import shared.CoverBinding
import android.content.ActivityNotFoundException
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.bootstrap2.ConnectionState
import app.purchase.ConfirmClickListener
import app.purchase.ActionClickListener
import app.purchase.DialogButtonListener
import app.purchase.DialogClickListener
import app.purchase.DismissHandler
import app.purchase.DismissListener
import app.purchase.EditorActionHandler
import app.purchase.EditorActionHandler2
import app.purchase.FormSubmitListener
import app.purchase.ResetDialogListener
import app.purchase.UpdateInsetsListener
import app.purchase.checkUpdate
import app.update.UpdateInfo
import app.update.UpdateManager
import app.update.UpdatePackage
import kotlinx.coroutines.flow.first
import android.content.pm.ActivityInfo
import android.view.GestureDetector
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.bootstrap.Heartbeat
import app.bootstrap.VideoDetail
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
import app.purchase.ManualOrderQuery
import app.purchase.playTrialTask
import app.purchase.playVideo

class MainActivity : AppCompatActivity() {
    lateinit var binding: MainBinding
    /**
     * Starts at HOME, so the first showScreen never sees PLAYER and never closes a playback.
     */
    @JvmField var currentScreen: Screen = Screen.HOME
    /**
     * Request generations. A load keeps clock.millis from its start and drops its result once
     * isCurrent says the clock moved on, for example after an account change.
     */
    @JvmField val clock = RequestClock()

    // Each area's members stand in their own region below.
    // region connect
    val repository: ConnectionManager by lazy { ConnectionManager(applicationContext) }
    lateinit var userState: RuntimeState
    private var connectJob: Job? = null

    /** Connects the runtime behind the connecting overlay, then shows home; a failure shows the failure overlay. */
    fun connectRuntime() {
        binding.errorOverlay.visibility = View.GONE
        binding.bannerText.text = ""
        binding.loadingOverlay.visibility = View.VISIBLE
        // The earlier attempt is cancelled first, so a late result from it cannot overwrite
        // userState or the overlays.
        connectJob?.cancel()
        connectJob = lifecycleScope.launch {
            try {
                userState = withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher. The connect reports through ActivityCallback kind
                    // 5.
                    @Suppress("UNCHECKED_CAST") repository.connect("", ActivityCallback(this@MainActivity, 5) as (String) -> Unit)
                }
                binding.loadingOverlay.visibility = View.GONE
                // HOME shows before the loads, and the loads come only after userState is set,
                // because each of them reads it.
                showScreen(Screen.HOME)
                loadCatalog()
                loadAccount(null)
                // The config loads in its own coroutine. A slow or failing config never holds back
                // the screens already shown.
                lifecycleScope.launch { loadAppConfig() }
            } catch (error: CancellationException) {
                // Cancellation is rethrown, so the Throwable branch below never turns a cancelled
                // attempt into the failure overlay.
                throw error
            } catch (error: Throwable) {
                binding.loadingOverlay.visibility = View.GONE
                binding.statusText.text = extractErrorMessage(error, "无法连接服务，请检查网络后重试")
                // A ConnectionFailure shows its own display message. Any other error shows only
                // its class name.
                binding.errorText.text = (error as? ConnectionFailure)?.displayMessage ?: error.javaClass.simpleName
                binding.errorText.visibility = View.VISIBLE
                // The retry control is enabled again only on failure, and it starts a new
                // connectRuntime.
                binding.retryText.isEnabled = true
                binding.errorOverlay.visibility = View.VISIBLE
            }
        }
    }

    /** The app config (AppConfigLoader); its proxyMode is the route the next connect takes. A failure keeps the mode as it was. */
    private suspend fun loadAppConfig() {
        try {
            @Suppress("UNCHECKED_CAST")
            val config = withContext(Dispatchers.IO, AppConfigLoader(this, null) as suspend CoroutineScope.() -> DsAppConfig)
            // Only the next connect takes this mode. The connection just made keeps its route.
            repository.routingMode = config.proxyMode
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
        }
    }

    /** Back on a sub-screen does what its own back control does; from the other screens it leaves the app. */
    private val backCallback = object : OnBackPressedCallback(false) {
        // Fullscreen is tested before PLAYER, so back on a fullscreen player only leaves
        // fullscreen. The callback starts disabled, and showScreen enables it only on PLAYER,
        // ORDERS, COMPLAINTS and COMPLAINT_DETAIL. The else branch is therefore reached from
        // COMPLAINT_DETAIL.
        override fun handleOnBackPressed() = when {
            currentScreen == Screen.PLAYER && isFullscreen -> setFullscreen(false)
            currentScreen == Screen.PLAYER -> MenuClickListener(this@MainActivity, 4).onClick(binding.backButton)
            currentScreen == Screen.ORDERS -> MenuClickListener(this@MainActivity, 23).onClick(null)
            currentScreen == Screen.COMPLAINTS -> MenuClickListener(this@MainActivity, 27).onClick(null)
            else -> MainActionClickListener(this@MainActivity, 7).onClick(binding.infoLabel)
        }
    }

    /** Once the activity finishes, the route closes: the runtime's clients and the proxy core. */
    override fun onDestroy() {
        super.onDestroy()
        // A configuration change also destroys the activity without finishing it. Only a finishing
        // activity closes the route, so a rotation keeps the connection.
        if (isFinishing) {
            repository.close()
        }
    }
    // endregion
    // region catalog
    /** The categories the server gave; the chip row shows "全部" (id 0) and then these. */
    @JvmField var categories: List<CategoryItem> = emptyList()
    /**
     * 0 is the id of the "全部" chip, meaning all categories.
     */
    @JvmField var category = 0
    @JvmField var searchText = ""
    @JvmField var categoriesExpanded = false
    /** The home grid: its pages, adapter, back-off after a failed page (elapsed realtime), failure flags and saved scroll. */
    @JvmField val homeState = CatalogPageState()
    @JvmField var homeAdapter: CoverListAdapter? = null
    /**
     * The back-off times are elapsedRealtime values, so a wall-clock change neither shortens nor
     * lengthens a back-off.
     */
    @JvmField var homeRetryAt = 0L
    @JvmField var homeFirstPageFailed = false
    @JvmField var homeNextPageFailed = false
    @JvmField var homeLayoutState: Parcelable? = null
    /** The free feed under it, kept the same way. */
    @JvmField val freeState = CatalogPageState()
    @JvmField var freeAdapter: CoverListAdapter? = null
    @JvmField var freeRetryAt = 0L
    @JvmField var freeFirstPageFailed = false
    @JvmField var freeNextPageFailed = false
    @JvmField var freeLayoutState: Parcelable? = null
    /** The related list under the player, without the video that plays ([currentItem]). */
    @JvmField val relatedState = CatalogPageState()
    @JvmField var relatedAdapter: CoverListAdapter? = null
    /**
     * Counts related pages that came back empty. A restart of the related list sets it back to 0.
     */
    @JvmField var relatedEmptyPages = 0
    @JvmField var relatedRetryAt = 0L
    @JvmField var relatedFailed = false
    @JvmField var relatedLayoutState: Parcelable? = null
    @JvmField var currentItem: Video? = null

    /** After the runtime connects: the lists (once), then the categories and the first pages of the home grid and the free feed. */
    fun loadCatalog() {
        // The adapters are made only once. A reconnect reuses them and only loads again.
        if (homeAdapter == null) setUpCatalogLists()
        lifecycleScope.launch { loadCategories() }
        // Both grids restart at page 1 after every connect.
        loadItems(true, null)
        loadFeed(true, null)
    }

    /**
     * Two-column cover grids. A card's tap plays its video (ActivityCallback 1-3: playVideo); each footer's
     * retry is LazyFactory 6, 8 or 9.
     */
    private fun setUpCatalogLists() {
        // userState is read through the lambda each time, so covers loaded after a reconnect use
        // the new mediaClient.
        val covers = CoverBinding({ userState.mediaClient }, lifecycleScope)
        homeAdapter = CoverListAdapter(covers, ActivityCallback(this, 1), LazyFactory(this, 6))
        freeAdapter = CoverListAdapter(covers, ActivityCallback(this, 2), LazyFactory(this, 8))
        relatedAdapter = CoverListAdapter(covers, ActivityCallback(this, 3), LazyFactory(this, 9))
        // All three grids share one CoverBinding and have two columns.
        for ((list, adapter) in listOf(binding.homeList to homeAdapter, binding.resultList to freeAdapter, binding.itemRecycler to relatedAdapter)) {
            list.layoutManager = GridLayoutManager(this, 2)
            list.adapter = adapter
        }
        // The pairs are the scroll kind and the span kind: home 0/1, free 1/0, related 2/2. The
        // purchased grid uses 3/3.
        wireGrid(binding.homeList, 0, 1)
        wireGrid(binding.resultList, 1, 0)
        wireGrid(binding.itemRecycler, 2, 2)
        binding.resultList.visibility = View.VISIBLE
        binding.resultText.visibility = View.VISIBLE
        binding.searchInput.addTextChangedListener(ClearButtonWatcher(this))
        binding.searchInput.setOnEditorActionListener(EditorActionHandler2(1, this))
    }

    private suspend fun loadCategories() {
        try {
            @Suppress("UNCHECKED_CAST")
            val loader = CategoryLoader(this, null) as suspend CoroutineScope.() -> List<CategoryItem>
            categories = withContext(Dispatchers.IO, loader)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            showMessage(extractErrorMessage(error, "分类加载失败"))
        }
        renderCategories()
    }

    /** The category chips: one row while collapsed, all when expanded; the current category is selected. */
    fun renderCategories() {
        val grid = binding.gridLayout
        grid.removeAllViews()
        // The "全部" chip is put in front on each render, so categories holds only what the server
        // sent.
        val all = listOf(CategoryItem("全部", 0)) + categories
        // While collapsed, as many chips show as the grid has columns, which is one row. Example:
        // 4 columns and 10 categories show "全部" and the first 3.
        val shown = if (categoriesExpanded) all else all.take(grid.columnCount)
        for (item in shown) {
            val chip = layoutInflater.inflate(R.layout.chip_category, grid, false) as TextView
            chip.text = item.name
            chip.tag = item.id
            // The tag and the selection both use the id, so the chip of the current category shows
            // as selected, and with category 0 that is "全部".
            chip.isSelected = item.id == category
            chip.setOnClickListener(ClickAction(item.id, 0, this))
            grid.addView(chip)
        }
        // "more" shows only while some chips are hidden. "less" shows only when the expanded list
        // is longer than one row.
        binding.moreText.visibility = visibleIf(!categoriesExpanded && all.size > shown.size)
        binding.lessText.visibility = visibleIf(categoriesExpanded && all.size > grid.columnCount)
    }

    /** Searches the home grid for the search field's text; a blank one brings back the whole list. */
    fun submitSearch() {
        // Null or blank input gives an empty searchText, which loads the whole list and hides the
        // heading.
        searchText = binding.searchInput.text?.toString()?.trim().orEmpty()
        // The keyboard is hidden and focus cleared before loading, so the results aren't covered.
        currentFocus?.let { focused ->
            getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(focused.windowToken, 0)
            focused.clearFocus()
        }
        // The app bar expands and the grid goes back to the top before the new first page arrives.
        binding.appBar.setExpanded(true, false)
        binding.homeList.scrollToPosition(0)
        loadItems(true, null)
    }

    /**
     * Loads a page of the home grid: [request] when given, else page 1 of a new list when [reset], else the next
     * page (none while one is on its way, after the last, or during the back-off after a failed page).
     */
    fun loadItems(reset: Boolean, request: CatalogPageRequest?) {
        // A new search or category starts from an empty grid, so a refused first page shows the no-result state.
        if (reset && request == null) homeAdapter?.replaceItems(emptyList<Video>())
        // A reset without a request has already emptied the grid. refreshHome calls fetchItems
        // directly and keeps the old items on screen until page 1 replaces them.
        fetchItems(reset, request)
    }

    /** [loadItems] keeping the grid until the new first page replaces it (a refresh of the same list). */
    private fun fetchItems(reset: Boolean, request: CatalogPageRequest?) {
        if (homeAdapter == null) return
        // A given request wins over reset and over the back-off. Without one, next() answers null
        // while a page is in flight or after the last page, and then nothing loads.
        val next = request ?: when {
            reset -> homeState.restart()
            // During the back-off the call returns without touching the footer.
            SystemClock.elapsedRealtime() < homeRetryAt -> return
            else -> homeState.next() ?: return
        }
        // This runs after restart() or next(), so the footer and the loading bar read the state
        // for the page just chosen.
        updateHomeFooter()
        // The category and keyword are captured now. A new search while this page loads does not
        // change what this page asked for.
        val categoryId = category
        val keyword = searchText
        lifecycleScope.launch { HomePageLoader(this@MainActivity, next, categoryId, keyword)() }
    }

    /**
     * Unlike loadItems, this never empties the grid first.
     */
    fun refreshHome(reset: Boolean, request: CatalogPageRequest?) = fetchItems(reset, request)

    /** Loads a page of the free feed, as [loadItems] does for the home grid. */
    fun loadFeed(reset: Boolean, request: CatalogPageRequest?) {
        if (freeAdapter == null) return
        val next = request ?: when {
            reset -> freeState.restart()
            SystemClock.elapsedRealtime() < freeRetryAt -> return
            else -> freeState.next() ?: return
        }
        updateFreeFooter()
        lifecycleScope.launch { FreePageLoader(this@MainActivity, next).run() }
    }

    /** Loads a page of the related list, without the current video, as [loadItems] does for the home grid. */
    fun loadRelated(reset: Boolean, request: CatalogPageRequest?) {
        if (relatedAdapter == null) return
        val next = request ?: when {
            // Starting a new related list also resets the count of empty pages.
            reset -> relatedState.restart().also { relatedEmptyPages = 0 }
            SystemClock.elapsedRealtime() < relatedRetryAt -> return
            else -> relatedState.next() ?: return
        }
        updateRelatedFooter()
        // The video that plays is captured now and kept out of every page of this load.
        val skipId = currentItem?.id
        lifecycleScope.launch { RelatedPageLoader(this@MainActivity, next, FilterMode.ALL, skipId)() }
    }

    /** A page of a catalog list, through the app's API client (category 0 = all, blank keyword = none). */
    suspend fun loadPageWithDefaults(
        request: CatalogPageRequest,
        categoryId: Int = 0,
        keyword: String = "",
        itemType: FilterMode = FilterMode.ALL,
    ): VideoPage = withContext(Dispatchers.IO) {
        // Only FilterMode.FREE sends true for the free flag. Every other mode sends false.
        userState.api.fetchVideoPage(request.page, request.cursor, request.random, categoryId, keyword, itemType == FilterMode.FREE)
    }

    /** The home grid's footer, the loading bar of its first page and the search heading. */
    fun updateHomeFooter() {
        val adapter = homeAdapter ?: return
        // Either failure flag shows the retry footer, but footerLoadState still shows loading
        // while a page is in flight.
        adapter.setState(footerLoadState(adapter, homeState, homeFirstPageFailed || homeNextPageFailed), "")
        // The top loading bar shows only while page 1 is the current page. Later pages use the
        // footer.
        binding.loadingBar.visibility = visibleIf(homeState.current?.page == 1)
        // With nothing in flight and more to load, the next layout checks whether the grid fills
        // its view.
        if (homeState.inFlight == 0 && homeState.hasMore) attachHomeLayoutListener()
        binding.headerText.text = "“$searchText”的搜索结果"
        binding.headerText.visibility = visibleIf(searchText.isNotBlank())
    }

    fun updateFreeFooter() {
        val adapter = freeAdapter ?: return
        adapter.setState(footerLoadState(adapter, freeState, freeFirstPageFailed || freeNextPageFailed), "")
    }

    fun updateRelatedFooter() {
        val adapter = relatedAdapter ?: return
        adapter.setState(footerLoadState(adapter, relatedState, relatedFailed), "")
    }

    /** Loading while a page is on its way, retry after a failed one, else nothing while there is more, then empty or end. */
    private fun footerLoadState(adapter: CoverListAdapter, state: CatalogPageState, failed: Boolean): LoadState = when {
        // The order matters. A page in flight shows loading even after a failure, and EMPTY or END
        // is decided only once no more pages remain.
        state.inFlight > 0 -> LoadState.LOADING
        failed -> LoadState.RETRY
        state.hasMore -> LoadState.HIDDEN
        adapter.items.isEmpty() -> LoadState.EMPTY
        else -> LoadState.END
    }

    /** After a page of the free feed: once the grid is laid out, the next page loads if the grid does not fill its view. */
    fun attachFreeLayoutListener(request: CatalogPageRequest) {
        // This loads only when no page is current and a position within the last 7 is visible
        // (threshold 6). Example: with 20 items, it loads once position 13 or a later one shows.
        onNextLayout(binding.resultList) { if (freeState.current == null && isNearEnd(this, binding.resultList, 6)) loadFeed(false, null) }
    }

    /** The same for the related list. */
    fun attachRelatedLayoutListener(request: CatalogPageRequest, skipId: Int?) {
        // The related list uses threshold 4: with 20 items, it loads once position 15 or a later
        // one shows.
        onNextLayout(binding.itemRecycler) { if (relatedState.current == null && isNearEnd(this, binding.itemRecycler, 4)) loadRelated(false, null) }
    }

    private fun onNextLayout(view: View, action: () -> Unit) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                // The listener is removed before the action runs, so it fires once per attach,
                // even if the action lays the view out again.
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }

    /** A home page failed on the connection (not an answer of the server): the runtime is refreshed, reconnecting unless its session is still usable. */
    fun reportConnectionError(error: Throwable) {
        // Only transport failures refresh the runtime. A DsApiException is the server's answer and
        // is left out even when it is an IOException.
        if (error !is IOException || error is DsApiException) return
        // A failed or null refresh keeps the current userState.
        lifecycleScope.launch { runCatching { repository.refresh() }.getOrNull()?.let { userState = it } }
    }
    // endregion
    // region account
    /** Keeps login and bind submissions (AccountLoginTask) from overlapping. */
    @JvmField val accountMutex = Mutex()
    /** The open login or register dialog, if any. */
    @JvmField var authDialog: AlertDialog? = null
    /** The account this installation is signed in to, once its profile or a login gave it. */
    @JvmField var accountInfo: AccountInfo? = null

    /** Opens the login or the register (bind) dialog in place of an open one; source is where it was opened from. */
    fun showAuthDialog(mode: LoginMode, source: EntrySource) {
        // Only one auth dialog is open at a time. The earlier one is dismissed before the new one
        // is built.
        authDialog?.dismiss()
        val form = AuthFormViews.inflate(layoutInflater)
        val register = mode == LoginMode.REGISTER
        form.titleText.setText(if (register) R.string.auth_register_title else R.string.auth_login_title)
        form.submitButton.setText(if (register) R.string.auth_bind else R.string.login)
        form.confirmInput.visibility = visibleIf(register)
        val builder = AlertDialog.Builder(this).setView(form.root)
        // Only the login dialog offers the neutral switch to register.
        if (!register) builder.setNeutralButton(R.string.auth_go_register, RegisterDialogClickListener(this, source))
        val dialog = builder.create()
        form.submitButton.setOnClickListener(FormSubmitListener(this, form, dialog, mode, source, 1))
        (if (register) form.confirmInput else form.passwordInput).setOnEditorActionListener(EditorActionHandler(form, 0))
        dialog.setOnDismissListener(DismissHandler(this, dialog, 1))
        authDialog = dialog
        dialog.show()
    }

    /** A login or bind went through: keeps the account (another account makes running tasks stale) and shows it. */
    fun onLoginSuccess(user: DsAccountUpdate, mode: LoginMode, source: EntrySource) {
        // A different account, including the first one after none, advances the clock. Loads
        // started for the old account then drop their results.
        if (accountInfo?.accountId != user.accountId) clock.advance()
        // The whole account is replaced from the update, not merged with the earlier one.
        accountInfo = AccountInfo(user.accountId, user.userNo, user.phoneMasked, user.registered, user.points)
        renderAccount()
        showMessage(if (mode == LoginMode.REGISTER) "绑定成功" else "登录成功")
    }

    /**
     * After a login whose rotated credential could not be stored: registers the installation again
     * through the recovery route (the server keeps its account), reloads the account and tells the form.
     */
    fun restoreAccountCredential(mode: LoginMode, source: EntrySource, onMessage: (String) -> Unit) {
        lifecycleScope.launch { runAccountRequest(this@MainActivity, mode, source, onMessage) }
    }

    /** Loads the account's profile (ProfileLoader) onto the Mine screen; a given account id must still be the signed-in one. */
    fun loadAccount(accountId: String?) = refreshAccount(accountId, ProfileLoader(this, null))

    /** The same refresh through LoadProfileContinuation (the Mine screen, points that changed). */
    fun requestOwnedPlayback(accountId: String?) = refreshAccount(accountId, LoadProfileContinuation(this, null))

    private fun refreshAccount(accountId: String?, loader: Any) {
        // The token is taken before the launch. A login during the load makes it stale.
        val token = clock.millis
        binding.profileFooter.text = "正在加载账号信息…"
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val profile = withContext(Dispatchers.IO, loader as suspend CoroutineScope.() -> AccountInfo)
                // The result is dropped if the clock moved on. For a given id, it is also dropped
                // when the signed-in account changed meanwhile.
                if (!clock.isCurrent(token) || (accountId != null && accountInfo?.accountId != accountId)) return@launch
                accountInfo = profile
                renderAccount()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Only the current generation shows its error. A stale failure leaves the footer
                // as it is.
                if (clock.isCurrent(token)) binding.profileFooter.text = extractErrorMessage(error, "账号信息加载失败，请稍后重试")
            }
        }
    }

    /** The Mine screen's account part: phone, account number, points; register and bind only while no phone is bound. */
    fun renderAccount() {
        // Nothing renders until an account is known, so the footer keeps its loading text until
        // then.
        val account = accountInfo ?: return
        val b = binding
        b.nameText.text = if (account.registered) account.phoneMasked.orEmpty() else "未绑定手机号"
        b.sourceText.text = "账号ID：" + account.displayId.orEmpty()
        b.scoreText.text = "积分：" + account.points
        // The register and bind entries show only while no phone is bound.
        b.rankText.visibility = visibleIf(!account.registered)
        b.ratingText.visibility = visibleIf(!account.registered)
        b.profileFooter.text = ""
    }
    // endregion
    // region player
    // The video the player shows is [currentItem] (catalog region), its playback session [currentItem2] (purchase region),
    // fullscreen is [isFullscreen] (update region) and the account [accountInfo] (account region).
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
    /** elapsedRealtime before which a failed renewal is not tried again. */
    @JvmField var lastRequestTime = 0L
    /** The preview seconds the server reported at the last renewal. */
    @JvmField var previewEpoch = 0
    /** A video link's id, kept until the activity resumes. */
    @JvmField var pendingVideoLinkId: Int? = null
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
    @JvmOverloads
    fun playVideo(video: Video, buy: Boolean = false, fullscreen: Boolean = false) {
        // A settlement left by an earlier session is retried first. Only then does closePlayback
        // store this session's settlement under the same keys.
        retryPendingSettlement()
        // The previous session is closed and settled before currentItem changes, so its settlement
        // names the old video.
        closePlayback()
        currentItem = video
        buyRequested = buy
        // The controls are built on first use here. Later calls return the same controller.
        playerControls()
        binding.playerTitle.text = video.title
        binding.overlayText.text = video.title
        binding.playerSubtitle.text = ""
        binding.timestampText.text = ""
        binding.secondaryControls.text = ""
        showScreen(Screen.PLAYER)
        // The related list under the player (catalog region), without this video.
        loadRelated(true, null)
        // The generation and the account are captured before the detail loads.
        val guard = clock.millis
        val account = accountInfo?.accountId
        playbackJob = lifecycleScope.launch { playVideo(guard, account, fullscreen, Screen.PLAYER, video) }
    }

    /** The video's detail through LoadVideoContinuation (GET /v1/videos/{id}). */
    suspend fun fetchVideoDetail(video: Video): VideoDetail =
        withContext(Dispatchers.IO, LoadVideoContinuation(this, video, null).asBlock())

    /** A video link's video (blocking; OpenVideoLink runs it on IO). */
    fun fetchVideoLink(videoId: Int): VideoDetail = userState.api.getVideo(videoId)

    /** Shows the detail on [screen] and opens its playback session. */
    fun updateScreenState(detail: VideoDetail, fullscreen: Boolean, screen: Screen) {
        val video = detail.video
        // A detail for a video that is no longer current is dropped, because another video has
        // been opened since.
        if (currentItem?.id != video.id) return
        currentItem = video
        binding.playerTitle.text = video.title
        binding.overlayText.text = video.title
        binding.playerSubtitle.text = "${video.duration} · ${video.hits} 人观看"
        (binding.extraControlsPrimary as TextView).text = video.title
        (binding.extraControlsSecondary as TextView).text = binding.playerSubtitle.text
        // An owned or free video shows the full-view note. Otherwise the note shows the preview
        // seconds the detail reports.
        binding.timestampText.text = if (detail.entitled || detail.isFree) "已购买，可完整观看" else "可试看 ${detail.previewRemaining} 秒，购买后观看完整影片"
        binding.timestampText.visibility = View.VISIBLE
        // The screen switches only when needed, because showScreen away from PLAYER would close
        // the playback.
        if (currentScreen != screen) showScreen(screen)
        if (fullscreen) setFullscreen(true)
        playbackJob = lifecycleScope.launch {
            val session = try {
                withContext(Dispatchers.IO, PreviewSessionLoader(this@MainActivity, video, null).asBlock<PlaybackSession>())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // The error shows only while the same video is still current.
                if (currentItem?.id == video.id) showMessage(extractErrorMessage(error, "播放会话创建失败，请重试"))
                return@launch
            }
            // A session that arrives after the user left the video or the player screen is not
            // started.
            if (currentItem?.id == video.id && currentScreen == Screen.PLAYER) beginPlayback(session)
        }
    }

    /** Starts a session: its preview lease, the player on its media and the once-a-second status loop. */
    private fun beginPlayback(session: PlaybackSession) {
        val videoId = currentItem?.id ?: return
        // One elapsedRealtime value is both the lease start and the session key that checkSession
        // compares against.
        val now = SystemClock.elapsedRealtime()
        currentItem2 = session
        playbackStart = now
        lastRequest = PreviewLease(session.leaseSeconds, now, session.entitled)
        retryCount = session.previewRemaining
        currentPage2 = session.previewSeconds
        // The seconds left and their reference both start from the server's previewRemaining.
        previewEpoch = session.previewRemaining
        // A new session clears the paywall state and any retry wait from an earlier renewal.
        isBusy = false
        lastRequestTime = 0L
        // The holder is made once and reused for later videos. Its messages may come from another
        // thread, hence runOnUiThread.
        val holder = exoPlayerHolder ?: ActivityState(this, userState.mediaClient) { message: Any? ->
            runOnUiThread { showMessage(message as String) }
        }.also { exoPlayerHolder = it }
        val player = holder.player ?: return
        binding.playerView.player = player
        val controls = playerControls()
        controls.setPlayer(holder)
        // The holder's secondary slot must be a DataSource.Factory and its tertiary slot an
        // ExoPlayer, or these casts throw.
        val media = DefaultMediaSourceFactory(holder.secondary as DataSource.Factory).createMediaSource(MediaItem.fromUri(session.manifestUrl))
        (holder.tertiary as ExoPlayer).setMediaSource(media)
        player.prepare()
        updateLoadState(session.entitled)
        // A preview can play only with lease time and preview seconds both above 0.
        val previewLeft = session.leaseSeconds > 0 && session.previewRemaining > 0
        // An offer that was asked for stands over a preview that does not play.
        if (buyRequested && !session.entitled) showPaywall(false)
        // An owned video plays, and so does a preview with time left when no buy was asked. With
        // no preview left, the preview-over state shows at once. With preview left but a buy
        // asked, the player stays paused under the offer.
        if (session.entitled || (previewLeft && !buyRequested)) player.play() else if (!previewLeft) updateProgress()
        controls.showControls()
        orientationListener?.enable()
        // The poll carries the video, the start time and the session id, so its ticks are ignored
        // once another session opens.
        pollJob = lifecycleScope.launch { StatusPollTask(this@MainActivity, videoId, now, session.sessionId).run(this) }
    }

    /** Whether a tick belongs to the open session (video, start time and session id). */
    fun checkSession(videoId: Int, startTime: Long, token: String): Boolean =
        currentItem?.id == videoId && playbackStart == startTime && currentItem2?.sessionId == token

    /**
     * This and isCurrent are the same test under the names other callers use.
     */
    fun checkPlaybackValid(videoId: Int, startTime: Long, token: String): Boolean = checkSession(videoId, startTime, token)

    fun isCurrent(videoId: Int, startTime: Long, token: String): Boolean = checkSession(videoId, startTime, token)

    /**
     * Applies a lease decision of the open session: no lease time left pauses; a lease near its end is
     * renewed (the session's heartbeat) unless a renewal runs or a failed one waits for its retry time.
     */
    fun onPlaybackEvent(decision: PreviewLeaseDecision, state: PlaybackSession, videoId: Int, startTime: Long, token: String) {
        // A decision for a session that is no longer open is ignored.
        if (!checkSession(videoId, startTime, token)) return
        val player = exoPlayerHolder?.player ?: return
        // Pauses only while playing, so an already paused player gets no extra pause.
        if (decision.mustPause && player.playWhenReady) player.pause()
        showLeaseText()
        // Renews only when no renewal is running and the wait after a failed one has passed.
        if (decision.shouldRenew && pendingLoad?.isActive != true && SystemClock.elapsedRealtime() >= lastRequestTime) {
            renewLease(state, videoId, startTime, token)
        }
    }

    fun reportProgress(decision: PreviewLeaseDecision, state: PlaybackSession, videoId: Int, startTime: Long, token: String) =
        onPlaybackEvent(decision, state, videoId, startTime, token)

    /** The periodic heartbeat of a paid session. */
    fun reportProgress(state: PlaybackSession, videoId: Int, startTime: Long, token: String) {
        if (checkSession(videoId, startTime, token) && pendingLoad?.isActive != true) renewLease(state, videoId, startTime, token)
    }

    private fun renewLease(state: PlaybackSession, videoId: Int, startTime: Long, token: String) {
        // The open session is preferred over the one the tick carried. The tick's session is used
        // only when none is open.
        val session = currentItem2 ?: state
        // The position is truncated to whole seconds: 2999 ms gives 2.
        val position = ((exoPlayerHolder?.player?.currentPosition ?: 0L) / 1000L).toInt()
        pendingLoad = lifecycleScope.launch { playTrialTask(session, session.entitled, position, videoId, startTime, token) }
    }

    /** The session's heartbeat (blocking): the new lease, entitlement and preview seconds left. */
    fun loadTrialStatus(state: PlaybackSession, paid: Boolean, duration: Int): Heartbeat = userState.api.renewPlayback(state.sessionId, duration)

    /** A renewal finished: the preview seconds left follow the server's count. */
    fun finishProgress() {
        // The seconds left go back to the count the server last reported.
        retryCount = previewEpoch
        showLeaseText()
    }

    /** The server has no preview time left for this video: the preview is over. */
    fun finishTimeout() = updateProgress()

    /** After a renewal: plays on when the lease was waiting for more time (and the paywall is not up). */
    fun switchPlayer(resume: Boolean) {
        // The paywall (isBusy) keeps playback paused even when the renewal would resume it.
        if (resume && !isBusy) exoPlayerHolder?.player?.play()
    }

    /** Shows whether the open video is owned; an owned one hides the paywall. */
    fun updateLoadState(paid: Boolean) {
        // A video that isn't owned leaves the paywall as it is. Only ownership hides it.
        if (paid) binding.summaryText.visibility = View.GONE
        showLeaseText()
    }

    /** The preview tip under the title goes once the preview plays. */
    fun hideTipView() {
        binding.timestampText.visibility = View.GONE
    }

    /** The preview is over: playback pauses, no seconds are left and the paywall shows (also ActivityRunnable kinds 3 and 4). */
    fun updateProgress() {
        exoPlayerHolder?.player?.pause()
        retryCount = 0
        showLeaseText()
        showPaywall(true)
    }

    private fun showPaywall(ended: Boolean) {
        // Only the end of the preview sets isBusy. An offer shown earlier leaves the player free
        // to play.
        if (ended) isBusy = true
        binding.summaryText.text = if (ended) "试看已结束\n购买后观看完整影片" else "购买后观看完整影片"
        binding.summaryText.visibility = View.VISIBLE
    }

    private fun showLeaseText() {
        binding.secondaryControls.text = if (currentItem2?.entitled == true) "已购买" else "试看剩余 $retryCount 秒"
    }

    /** Settles the preview session once it is left (the store keeps it until that succeeds; DismissTask). */
    fun loadSettlement(settlement: PendingPreviewSettlement) = userState.api.settlePlayback(settlement)

    /** Leaves the open session: stops the player and stores and settles the session. */
    fun closePlayback() {
        // The session's coroutines stop first, so no tick or renewal acts on it while it is torn
        // down.
        playbackJob?.cancel()
        pollJob?.cancel()
        pendingLoad?.cancel()
        orientationListener?.disable()
        val session = currentItem2
        val video = currentItem
        val player = exoPlayerHolder?.player
        // Nothing is settled without a session, a video and a player.
        if (session != null && video != null && player != null) {
            val settlement = PendingPreviewSettlement(ownerId(), video.id, session.sessionId, player.isPlaying, (player.currentPosition / 1000L).toInt(), System.currentTimeMillis())
            // The settlement is stored before the settle request starts. A settle that fails or is
            // cut off is retried by the next playVideo.
            sessionPreferences.prefs.edit().putString("account_id", settlement.accountId).putString("session_id", settlement.sessionId)
                .putInt("video_id", settlement.videoId).putInt("position_seconds", settlement.positionSeconds)
                .putBoolean("was_playing", settlement.wasPlaying).putLong("created_at", settlement.createdAtMillis).apply()
            lifecycleScope.launch { dismissTask(settlement, null) }
        }
        // The holder is only stopped and cleared, not released, so the next video reuses it.
        if (player != null) exoPlayerHolder?.stopAndClear()
        currentItem2 = null
        lastRequest = null
        isBusy = false
        playbackStart = 0L
        // A lock on the controls never outlasts the session.
        playbackController?.let { if (it.locked) it.setLocked(false) }
        // Fullscreen ends with the session, and the orientation goes back to unspecified.
        if (isFullscreen) setFullscreen(false)
        binding.summaryText.visibility = View.GONE
    }

    /** Retries a settlement left from an earlier session (NotifyTask). */
    private fun retryPendingSettlement() {
        // Without a connected runtime there is no API to settle through. The stored record stays
        // for a later call.
        if (!::userState.isInitialized) return
        val pending = sessionPreferences.loadPending() ?: return
        lifecycleScope.launch { notifyTask(pending) }
    }

    /**
     * The owner is the account when it is known, else the stored installation id, else an empty
     * string.
     */
    private fun ownerId(): String = accountInfo?.accountId ?: userState.api.credentialStore.load()?.installationId ?: ""

    /** The fullscreen player: the video takes the screen, the extra controls show, the bars hide. */
    fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        val b = binding
        b.topBar.visibility = if (fullscreen) View.GONE else View.VISIBLE
        b.videoContainer.layoutParams = b.videoContainer.layoutParams.apply {
            // The inline player is 220 dp high: 220 * density pixels, which is 660 px at density
            // 3.0.
            height = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else (220 * resources.displayMetrics.density).toInt()
        }
        b.optionsButton.setImageResource(if (fullscreen) R.drawable.ic_player_fullscreen_exit else R.drawable.ic_player_fullscreen)
        // Fullscreen forces a sensor landscape orientation. Leaving it lets the system choose
        // again.
        requestedOrientation = if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val bars = WindowInsetsControllerCompat(window, b.rootFrame)
        if (fullscreen) bars.hide(WindowInsetsCompat.Type.systemBars()) else bars.show(WindowInsetsCompat.Type.systemBars())
        playbackController?.let {
            it.fullscreen = fullscreen
            it.updateControlsVisibility()
        }
        // The gesture hint belongs to the fullscreen controls.
        if (!fullscreen) b.extraControlsCaption.visibility = View.GONE
    }

    fun enterFullscreen() = setFullscreen(true)

    /** Shares the open video: its share (ShareVideoContinuation, POST /v1/shares) hands its text and link to the system share sheet. */
    fun shareCurrentVideo() {
        val video = currentItem ?: return
        lifecycleScope.launch {
            val share = try {
                withContext(Dispatchers.IO) { runBody<Share>(ShareVideoContinuation(this@MainActivity, video, null)) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                showMessage(extractErrorMessage(error, "分享链接获取失败，请重试"))
                return@launch
            }
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, video.title)
                .putExtra(Intent.EXTRA_TEXT, share.shareText + "\n" + share.shareUrl)
            startActivity(Intent.createChooser(send, getString(R.string.share_video)))
        }
    }

    /** A shared video link (…/v/<id>) brought to the running app opens that video (OpenVideoLink). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a path of exactly two segments, "v" and a number, opens a video. Example: /v/42
        // opens 42, while /v/42/x and /v/abc are ignored.
        val id = intent.data?.takeIf { it.pathSegments.size == 2 && it.pathSegments[0] == "v" }?.lastPathSegment?.toIntOrNull() ?: return
        // Before the runtime connects, the id waits for openPendingVideoLink on resume.
        if (::userState.isInitialized) lifecycleScope.launch { openVideoLink(id) } else pendingVideoLinkId = id
    }

    /** On resume: a video link that came while the activity was not resumed opens now. */
    fun openPendingVideoLink() {
        val id = pendingVideoLinkId ?: return
        // If the runtime is still not connected, the id stays for a later resume.
        if (!::userState.isInitialized) return
        // The id is cleared before the launch, so a second resume doesn't open the same link
        // twice.
        pendingVideoLinkId = null
        lifecycleScope.launch { openVideoLink(id) }
    }

    /** Auto-rotation may enter fullscreen only on the player, with a player, no paywall and no overlay. */
    private fun canAutoFullscreen(): Boolean = currentScreen == Screen.PLAYER && exoPlayerHolder != null && !isBusy &&
        binding.loadingOverlay.visibility != View.VISIBLE && binding.errorOverlay.visibility != View.VISIBLE

    /** The player controls, made once: gestures on the video, the buttons, the seek bar and auto-rotation. */
    private fun playerControls(): PlaybackController = playbackController ?: PlaybackController(
        this, binding, ActivityCallback(this, 0), LazyFactory(this, 0),
    ).also { controls ->
        playbackController = controls
        // The handler is set before the detector is built on it.
        controls.gestureHandler = GestureController(controls)
        controls.gestureDetector = GestureDetector(this, controls.gestureHandler)
        binding.overlayView.setOnTouchListener(PlayerTouchListener(controls))
        binding.seekBar.setOnSeekBarChangeListener(SeekBarListener(controls))
        binding.playPauseButton.setOnClickListener(ClickListener(controls, 0))
        binding.centerPlayButton.setOnClickListener(ClickListener(controls, 1))
        binding.optionsButton.setOnClickListener(ClickListener(controls, 2))
        binding.lockButton.setOnClickListener(ClickListener(controls, 3))
        orientationListener = OrientationListener(controls, this)
        // This is registered once, with the controls. On destroy it settles the session, drops
        // queued handler work and releases the player, and a later playback then builds a new
        // holder.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                closePlayback()
                controls.handler.removeCallbacksAndMessages(null)
                // Release comes after closePlayback, which still reads the player's position for
                // the settlement.
                exoPlayerHolder?.player?.release()
                exoPlayerHolder = null
            }
        })
        controls.updateControlsVisibility()
    }

    /**
     * An unchecked cast. The function must really be a suspend block answering T, or the caller
     * fails at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Function2<Any?, Any?, Any?>.asBlock(): suspend CoroutineScope.() -> T = this as suspend CoroutineScope.() -> T
    // endregion
    // region purchase
    /** The open pay-method sheet (layout dialog_pay_methods; its views are ActivityState kind 5). */
    @JvmField var actionSheet: InfoDialog? = null
    /** A payment launch is running: set by the pay button, cleared when the launch ends or the sheet closes. */
    @JvmField var autoPlay = false
    /** The pay methods, kept after the first load. */
    @JvmField var itemList: List<PayChannel> = emptyList()
    /** The paywall's products (plans). */
    @JvmField var items: List<Product> = emptyList()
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

    // Members of other areas (player, account) under the names the purchase code reads.
    /** The current video's playback session, which says whether the account owns it (player). */
    @JvmField var currentItem2: PlaybackSession? = null

    /** After a purchase or an unlock: the account (points) and the purchased list (what it owns) are loaded again. */
    fun requestPlayback(@Suppress("UNUSED_PARAMETER") accountId: String?) {
        // The account id is not read. Both the account and the purchased list reload, and the
        // purchased list restarts from page 1.
        loadAccount(null)
        refreshSafely(true)
    }

    /** Restarts the player on a video (player): a new playback session says what the account owns now. */
    fun startPlayer(video: Video, buy: Boolean) = playVideo(video, buy)

    /** Opens a video that was bought while another screen showed (player), as its link would. */
    fun requestCategory(videoId: Int) {
        lifecycleScope.launch { openVideoLink(videoId) }
    }

    /** A payment may start for this video: it is on the player, its playback session says it is not owned, and an account is known. */
    fun canStartPayment(videoId: Int): Boolean {
        // No session loaded means ownership is unknown, so no payment starts.
        val session = currentItem2 ?: return false
        // The session has to be for the same video that is current, so a session arriving late for
        // another video never starts a payment.
        return currentScreen == Screen.PLAYER && currentItem?.id == videoId && session.video.id == videoId &&
            !session.entitled && !accountInfo?.accountId.isNullOrBlank() && ::userState.isInitialized
    }

    /** Whether the video's ownership is known (its playback session has loaded): the pay button opens the sheet then. */
    fun isOwned(videoId: Int): Boolean = currentItem2?.video?.id == videoId

    /** Before the pay sheet opens: a video the account already owns says so. */
    fun showOwnedNotice() {
        // Only a session that says the video is owned shows the note. An unloaded session says
        // nothing.
        if (currentItem2?.entitled == true) showMessage("已购买，可直接观看")
    }

    /** The pay button when no payment can start: the current video's playback session is loaded again. */
    fun retryPayment() {
        currentItem?.let { startPlayer(it, false) }
    }

    /** The pay methods (blocking; run on the IO dispatcher). */
    fun fetchVideos(): List<PayChannel> = FetchStateSuspend(this, null).invoke()

    /** A payment session's status (blocking; run on the IO dispatcher). */
    fun fetchOrderStatus(link: LinkState): OrderStatus = LoadSessionContinuation(this, link, null).invoke(null, null) as OrderStatus

    /** Ends the wait for a session: its stored record is removed, and the pending purchase if it is this one. */
    fun clearPendingRequest(orderNo: String) {
        // The stored record for the session is always removed. The pending purchase is cleared
        // only if it is that same session.
        downloadFile.clearRecordForSession(orderNo)
        if (cachedOrder?.sessionId == orderNo) cachedOrder = null
    }

    /** Back from the checkout page: the pending session is polled until it is paid, fails or the polls run out. */
    fun checkPendingPayment() {
        val session = cachedOrder ?: return
        // Only one poll runs at a time. Another resume during a poll starts nothing.
        if (paymentPoll?.isActive == true) return
        val accountId = pendingTitle
        // The pending purchase's account and video live in pendingTitle and pendingDuration, which
        // startPayment sets.
        val videoId = pendingDuration
        // Dispatched after onResume, so the poll sees the activity resumed.
        paymentPoll = lifecycleScope.launch(Dispatchers.Main) { pollPaymentStatus(accountId, videoId, LinkState(session.sessionId)) }
    }

    override fun onResume() {
        super.onResume()
        // The pending payment is checked before a waiting video link is opened.
        checkPendingPayment()
        openPendingVideoLink()
    }

    /** Fills the pay sheet with a card per pay method; with none, the status line says so. */
    fun renderPayMethods(views: ActivityState, sheet: InfoDialog, product: Product, methods: List<PayChannel>) {
        val grid = views.optionGroup
        val status = views.statusText
        grid.removeAllViews()
        status.setOnClickListener(null)
        // With no methods, only the status line shows, and it takes no click.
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
            // The cards are disabled while a launch runs, so a second tap cannot start another
            // payment.
            card.isEnabled = !autoPlay
            card.setOnClickListener(FormSubmitListener(this, product, method, views, sheet, 0))
            // Width 0 with column weight 1 makes the cards share the grid's width evenly.
            grid.addView(card, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0 })
        }
    }

    /** Pays an order again (orders screen): a new session for its video and product through the first pay method, then its checkout page. */
    fun startPayment(videoId: Int?, productType: String?, title: String) {
        val accountId = accountInfo?.accountId
        // Without a video, without an account, or while another launch runs, the order cannot be
        // paid.
        if (videoId == null || accountId.isNullOrBlank() || downloadJob?.isActive == true) {
            showMessage("该订单暂时无法支付")
            return
        }
        // The generation is taken before the session request. An account change meanwhile drops
        // the result.
        val guard = clock.millis
        showMessage("正在打开$title…")
        downloadJob = lifecycleScope.launch {
            try {
                val session = withContext(Dispatchers.IO) {
                    // Pay methods loaded earlier are reused, otherwise they are fetched. first()
                    // throws on an empty list, which ends in the failure message.
                    val method = itemList.ifEmpty { fetchVideos() }.first()
                    PaymentSessionCoroutine(this@MainActivity, videoId, Product(productType ?: "single", title, 0.0), method).load()
                }
                // A stale result saves no record and opens no page.
                if (!clock.isCurrent(guard)) return@launch
                // The record is saved before the checkout page opens, so the purchase can still be
                // checked when the app comes back.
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
                // downloadJob is cleared on every way out, cancellation included, so the next tap
                // can start again.
                downloadJob = null
            }
        }
    }

    /** The open sheet's plans (ProductListLoader): a card per product with its price; a card's tap is ActionClickListener kind 2's (glue). */
    fun renderPackages(views: ShareViews, plans: List<Product>) {
        val box = views.plansLayout
        box.removeAllViews()
        for (plan in plans) {
            val card = TextView(this)
            // Prices use formatDecimal: 9.90 shows as 9.9, and 10.00 as 10.
            card.text = plan.name + " · ¥" + formatDecimal(plan.price)
            card.tag = plan
            card.gravity = Gravity.CENTER_VERTICAL
            card.minHeight = (44 * resources.displayMetrics.density).toInt()
            card.setTextColor(getColor(R.color.text_primary))
            card.setOnClickListener(ActionClickListener(this, plan, 2))
            box.addView(card)
        }
    }

    /** Opens the player again on the video it shows, once it is unlocked (UnlockPollTask; player). */
    fun openPlayer(video: Video, buy: Boolean) = startPlayer(video, buy)

    /** A dialog's width: the given dp, at most the given fraction of the screen. */
    fun dialogWidth(maxDp: Int, fraction: Float): Int {
        val metrics = resources.displayMetrics
        // Example: 320 dp with fraction 0.9 on a 1080 px wide screen at density 3 gives min(960,
        // 972) = 960 px.
        return minOf((maxDp * metrics.density).toInt(), (metrics.widthPixels * fraction).toInt())
    }
    // endregion
    // region orders
    /** The orders screen: the orders loaded so far, the last page shown, whether more follow, the last load's error. */
    @JvmField val historyList = mutableListOf<HistoryOrder>()
    @JvmField var pageIndex = 0
    @JvmField var canLoadMore = false
    @JvmField var errorMessage: String? = null
    @JvmField var isRefreshing = false

    /** Keeps the website code sync (SyncDialogTask) from overlapping another one. */
    @JvmField val dataStoreLock = Mutex()

    /** The object PurchasedPageLoader loads the purchased list through: the activity's own blocking loaders. */
    val bootstrapManager: MainActivity get() = this

    /**
     * The purchased tab (PurchasedPageLoader): its grid's pages and adapter; whether it shows the catalog in place of
     * the purchases (the account has bought nothing: the first-launch source); the access window the last page
     * gave (epoch seconds); the back-off after a failed page (elapsed realtime); a page on its way (purchasedLoading);
     * a failed first page with nothing shown (purchasedFirstPageFailed); the saved scroll; the generation whose failure was shown.
     */
    @JvmField val purchasedState = CatalogPageState()
    @JvmField var purchasedAdapter: CoverListAdapter? = null
    @JvmField var isFirstLaunch = false
    @JvmField var pendingRequestId: Long? = null
    @JvmField var purchasedRetryAt = 0L
    @JvmField var purchasedLoading = false
    @JvmField var purchasedFirstPageFailed = false
    @JvmField var purchasedLayoutState: Parcelable? = null
    @JvmField var lastSelection = 0L

    /**
     * The grid is built on ON_CREATE, after setContentView in onCreate has run, so binding exists
     * by then.
     */
    init {
        // The purchased grid exists from the start, so the tab (MainActionClickListener 13) finds it empty and loads it.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) setUpPurchasedList()
        })
    }

    /** The purchased grid: two columns; a card's tap plays its video (ActivityCallback 4), the footer's retry is LazyFactory's default kind. */
    private fun setUpPurchasedList() {
        // The footer's retry is LazyFactory kind 10.
        val adapter = CoverListAdapter(CoverBinding({ userState.mediaClient }, lifecycleScope), ActivityCallback(this, 4), LazyFactory(this, 10))
        purchasedAdapter = adapter
        binding.purchasedRecycler.layoutManager = GridLayoutManager(this, 2)
        binding.purchasedRecycler.adapter = adapter
        wireGrid(binding.purchasedRecycler, 3, 3)
    }

    /**
     * Loads a page of the purchased grid (PurchasedPageLoader): [request] when given (carrying [requestId]), else page 1
     * when [forceRefresh], else the next page (none while one is on its way, after the last, or during the
     * back-off). A refresh asked from outside goes back to the purchases; the switch to the first-launch source
     * ([resetList]) keeps it and empties the grid first.
     */
    fun refreshSafely(forceRefresh: Boolean, request: CatalogPageRequest? = null, requestId: Long? = null, resetList: Boolean = false) {
        val adapter = purchasedAdapter ?: return
        // Only a refresh asked for from outside goes back to the purchases. A given request, or
        // the switch to the first-launch source, keeps isFirstLaunch.
        if (forceRefresh && request == null && !resetList) isFirstLaunch = false
        val next = request ?: when {
            forceRefresh -> purchasedState.restart()
            SystemClock.elapsedRealtime() < purchasedRetryAt -> return
            else -> purchasedState.next() ?: return
        }
        // The first-launch switch empties the grid before the other source's page 1 arrives.
        if (resetList) adapter.replaceItems(emptyList<Video>())
        // The loading flag is set and the failure flag cleared before the footer renders, so the
        // footer shows loading.
        purchasedLoading = true
        purchasedFirstPageFailed = false
        refreshList()
        updateEmptyState()
        // A requestId given by the caller keeps that caller's generation. Otherwise the current
        // clock value is used.
        val token = requestId ?: clock.millis
        lifecycleScope.launch { PurchasedPageLoader(this@MainActivity, next, token)() }
    }

    /** The purchased grid's footer: loading, retry after a failed first page, end or empty. */
    fun refreshList() {
        val adapter = purchasedAdapter ?: return
        adapter.setState(footerLoadState(adapter, purchasedState, purchasedFirstPageFailed), "")
    }

    /** The purchased tab's note (the first-launch hint, or the access window) and the first page's loading bar. */
    fun updateEmptyState() {
        val until = pendingRequestId
        val note = when {
            isFirstLaunch -> getString(R.string.purchased_first_launch)
            // pendingRequestId is in epoch seconds, so it is multiplied by 1000 for Date and
            // formatted in the default time zone.
            until != null -> getString(R.string.purchased_access_until, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(until * 1000)))
            else -> ""
        }
        binding.emptyLabel.text = note
        // A failed first page offers a refresh even while the first-launch source shows.
        pageSource = when {
            purchasedFirstPageFailed -> PageSource.REFRESH
            isFirstLaunch -> PageSource.SHARE
            else -> PageSource.NONE
        }
        binding.emptyLabel.visibility = visibleIf(note.isNotEmpty())
        // The indicator shows only while page 1 is the current page.
        binding.indicatorBar.visibility = visibleIf(purchasedState.current?.page == 1)
    }

    /** After a manual order query (ManualOrderQuery): the orders load again so the order shows its new status. */
    fun setLoading(restart: Boolean) = loadOrders(restart)

    /** Loads the orders' first page again (restart), or the page after the last one while more follow (OrderLoadTask). */
    fun loadOrders(restart: Boolean) {
        // A restart always loads, even over a running load. Paging on waits for the running load
        // and stops after the last page.
        if (!restart && (isRefreshing || !canLoadMore)) return
        isRefreshing = true
        renderOrders()
        // A restart asks for page 1. Otherwise it asks for the page after the last one shown.
        val page = if (restart) 1 else pageIndex + 1
        val requestId = clock.millis
        lifecycleScope.launch { OrderLoadTask(this@MainActivity, requestId, restart, page).run() }
    }

    /** Shows the orders: a heading (count, loading or error), one row per order with its status, and "more" while more follow. */
    fun renderOrders() {
        // An error text replaces the count. Clearing errorMessage brings the count back.
        binding.countText.text = errorMessage ?: when {
            historyList.isEmpty() -> if (isRefreshing) "正在加载订单…" else "暂无订单"
            // The answer gives no total: while more pages remain, only the rows loaded so far are counted.
            canLoadMore -> "已加载 ${historyList.size} 笔订单"
            else -> "共 ${historyList.size} 笔订单"
        }
        val rows = findViewById<LinearLayout>(R.id.orderRows)
        rows.removeAllViews()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        for (order in historyList) {
            // The paddings are raw pixels, not dp.
            val row = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(16, 16, 16, 16) }
            // The product name comes first, then the video title, then the label of the product
            // type.
            row.addView(orderText(order.productName ?: order.videoTitle ?: productLabel(order.productType), 16f, R.color.text_primary))
            // Locale.US keeps a dot decimal separator: 12.5 shows as ¥12.50. With no amount, the
            // prefix is left out.
            val amount = order.amount?.let { "¥" + String.format(Locale.US, "%.2f", it) + " · " }.orEmpty()
            // createdAt is in epoch seconds, multiplied by 1000 for Date.
            row.addView(orderText(amount + time.format(Date(order.createdAt * 1000)) + " · " + toStatusLabel(order.status, order.paid), 14f, R.color.text_secondary))
            // The pay-again (ActionClickListener kind 1) and query (DialogClickListener's order form) buttons.
            if (!order.paid) row.addView(orderText("重新支付", 15f, R.color.accent).apply { tag = order; setOnClickListener(ActionClickListener(this@MainActivity, order, 1)) })
            // The query button shows only for orders that allow a manual check.
            if (order.canManualCheck) row.addView(orderText("查询订单", 15f, R.color.primary).apply { tag = order; setOnClickListener(DialogClickListener(this@MainActivity, order, this)) })
            rows.addView(row)
        }
        findViewById<TextView>(R.id.ordersMore).apply {
            visibility = if (canLoadMore) View.VISIBLE else View.GONE
            // "more" stays visible during a load but is disabled, so a second tap can't start
            // another page.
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

    /**
     * Any other or null type shows the generic order label.
     */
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
    fun saveSession(account: DsAccountUpdate, mode: LoginMode, source: EntrySource) {
        showMessage(if (account.entitlementsChanged) "购买权益已同步" else "网站购买口令已绑定")
        // The orders reload only while their screen shows. The purchased list always reloads.
        if (currentScreen == Screen.ORDERS) loadOrders(true)
        refreshSafely(true)
    }

    /**
     * A website code whose rotated credential could not be kept (SyncDialogTask): the installation is
     * registered again through the recovery route (ConnectRuntimeAction), then the dialog is told.
     */
    fun showAuthDialog(mode: LoginMode, source: EntrySource, onMessage: (String) -> Unit) {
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
            // onMessage gets either the success or the failure text. Cancellation skips it.
            onMessage(message)
        }
    }
    // endregion
    // region complaints
    /** The feedback form's category, sent as the complaint's reason (openFeedbackCategory sets it). */
    @JvmField var feedbackCategory: String = ""
    /** The video and the payment session the next complaint is about, if any; cleared once it is sent. */
    @JvmField var complaintVideoId: Int? = null
    @JvmField var complaintSessionId: String? = null
    /** The complaints list: its tickets, the last page loaded, whether more follow, its error text, loading. */
    @JvmField val tickets: MutableList<ComplaintTicket> = ArrayList()
    @JvmField var ticketPage = 0
    @JvmField var hasMorePages = false
    @JvmField var ticketsError: String? = null
    @JvmField var isPageLoading = false
    /** The open ticket, its messages oldest first, the cursor of its next older page (null: none), loading. */
    @JvmField var openTicket: ComplaintTicket? = null
    @JvmField val ticketMessages: MutableList<FeedbackMessage> = ArrayList()
    @JvmField var olderMessagesCursor: Int? = null
    @JvmField var isLoadingNext = false
    private val complaintTimes = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    /** Opens the feedback form for one category (MainActionClickListener 0, 1, 3, 4, 5). */
    fun openFeedbackCategory(label: String) {
        feedbackCategory = label
        // The heading names the chosen category. The same label becomes the complaint's reason.
        binding.menuText.text = getString(R.string.feedback_category, label)
        binding.feedbackLayout.visibility = View.VISIBLE
        binding.feedbackInput.requestFocus()
    }

    /** Loads the complaints list from its first page when restart, else its next page if there is one. */
    fun loadTickets(restart: Boolean) {
        // A restart always loads. Paging on waits for the running load and stops once no more
        // pages remain.
        if (!restart && (isPageLoading || !hasMorePages)) return
        isPageLoading = true
        renderTickets()
        val task = ProcessRecordLoadTask(this, clock.millis, restart, if (restart) 1 else ticketPage + 1)
        lifecycleScope.launch { task.run() }
    }

    /** Renders the complaints list: one row per ticket, the empty or error text, the spinner and "more". */
    fun renderTickets() {
        val rows = binding.footerLayout
        rows.removeAllViews()
        for (ticket in tickets) {
            // updatedAt is used when present, else createdAt. Both are epoch seconds.
            val row = complaintText(getString(R.string.ticket_row, ticket.ticketId, ticket.reason, ticketStatusLabel(ticket.status),
                complaintTimes.format(Date((ticket.updatedAt ?: ticket.createdAt) * 1000))))
            if (ticket.unread) row.append("  " + getString(R.string.ticket_unread))
            row.tag = ticket
            row.setOnClickListener(ActionClickListener(this, ticket, 3))
            rows.addView(row)
        }
        binding.spinner.visibility = visibleIf(isPageLoading)
        // An error text wins. The empty text shows only when loading has finished and there are no
        // tickets.
        binding.undoText.text = ticketsError
            ?: if (!isPageLoading && tickets.isEmpty()) getString(R.string.complaints_empty) else ""
        // "more" hides while a page loads, so it cannot start a second one.
        binding.replyText.visibility = visibleIf(hasMorePages && !isPageLoading)
    }

    /** Loads the open ticket's messages: its newest page when firstPage, else the next older page. */
    fun loadTicketMessages(firstPage: Boolean) {
        val ticket = openTicket ?: return
        // The newest page always loads. Older pages wait for the running load and stop once there
        // is no cursor.
        if (!firstPage && (isLoadingNext || olderMessagesCursor == null)) return
        isLoadingNext = true
        renderTicket()
        val task = MessageHistoryLoadTask(this, clock.millis, ticket, firstPage)
        lifecycleScope.launch { task.run() }
    }

    /** Renders the open ticket: its header, the control for older messages, and its messages. */
    fun renderTicket() {
        val ticket = openTicket ?: return
        var header = getString(R.string.ticket_row, ticket.ticketId, ticket.reason, ticketStatusLabel(ticket.status),
            complaintTimes.format(Date(ticket.createdAt * 1000)))
        ticket.videoTitle?.let { header += "\n" + getString(R.string.ticket_video, it) }
        binding.queueText.text = header
        val older = findViewById<TextView>(R.id.olderText)
        // The control stays visible while it loads and shows the loading text.
        older.visibility = visibleIf(isLoadingNext || olderMessagesCursor != null)
        older.isEnabled = !isLoadingNext
        older.setText(if (isLoadingNext) R.string.loading else R.string.older_messages)
        val rows = findViewById<LinearLayout>(R.id.messageLayout)
        rows.removeAllViews()
        for (message in ticketMessages) {
            // Only the sender "user" counts as the user. Any other sender shows as support,
            // aligned to the start.
            val fromUser = message.sender == "user"
            val row = complaintText(getString(R.string.message_row,
                getString(if (fromUser) R.string.sender_user else R.string.sender_support),
                complaintTimes.format(Date(message.createdAt * 1000))) + "\n" + message.content)
            row.gravity = if (fromUser) Gravity.END else Gravity.START
            rows.addView(row)
        }
    }

    /**
     * An unknown status shows as open.
     */
    private fun ticketStatusLabel(status: String): String = getString(when (status) {
        "processing" -> R.string.ticket_processing
        "replied" -> R.string.ticket_replied
        "resolved" -> R.string.ticket_resolved
        "closed" -> R.string.ticket_closed
        else -> R.string.ticket_open
    })

    private fun complaintText(text: String) = TextView(this).apply {
        this.text = text
        // The paddings are raw pixels, not dp.
        setPadding(0, 12, 0, 12)
        setTextColor(getColor(R.color.text_primary))
    }
    // endregion
    // region points and share
    /** A 1-point exchange for the current video is in flight (PointsExchangeClickListener, RedeemVideoJob). */
    @JvmField var controlsVisible = false
    /** A day-pass exchange is in flight (ExchangeConfirmListener, ExchangeConfirmJob). */
    @JvmField var hasSession = false
    /** Pending redemptions with their idempotency keys, kept until the server has answered one. */
    @JvmField val redemptionStore: Lazy<PendingRedemptionStore> = lazy { PendingRedemptionStore(applicationContext) }
    /** The same store under the name ExchangeConfirmListener reads (`backPressHandler.get()`). */
    @JvmField val backPressHandler = Supplier { redemptionStore.value }
    /** The share / points sheet and its views while it is open. */
    @JvmField var shareSheet: Dialog? = null
    @JvmField var shareViews: ShareViews? = null
    /** The share of the sheet's video as last loaded. */
    @JvmField var loadedShare: Share? = null
    /** The video the open sheet shares and exchanges (the player's video), or null from the other screens. */
    private var shareVideo: Video? = null
    /** The running poll of the open sheet's share (UnlockPollTask); the poll clears it when it ends. */
    @JvmField var pendingRoomId: Job? = null

    /**
     * The sheet's share is polled again only on resume and only while the sheet is showing.
     */
    init {
        // Back from sharing the link: the open sheet's share is polled again until its video unlocks.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && shareSheet?.isShowing == true) loadedShare?.let { startUnlockPoll(it) }
        })
    }

    /** Polls the share of the sheet's video every 3 s while its video is locked (UnlockPollTask): visits may unlock it. */
    private fun startUnlockPoll(share: Share) {
        val accountId = accountInfo?.accountId ?: return
        // No poll starts for a video that is already unlocked or for a share of another video than
        // the sheet's.
        if (share.currentVideoUnlocked || shareVideo?.id != share.videoId) return
        // A new poll replaces the running one, so one share poll runs at a time.
        pendingRoomId?.cancel()
        val requestId = clock.millis
        pendingRoomId = lifecycleScope.launch { UnlockPollTask(this@MainActivity, requestId, accountId, share, share.videoId).run() }
    }

    /**
     * Opens the share / points sheet: the balance with share visitors and invited installs, the
     * invite code, and on the player the current video's share link and its 1-point exchange.
     * [source] is the entry-source enum (where the sheet was opened from: the paywall or Mine).
     */
    fun showShareSheet(@Suppress("UNUSED_PARAMETER") source: Enum<*>) {
        // The old sheet's dismiss listener is removed before it closes, so ResetDialogListener
        // doesn't run over the new sheet's state.
        shareSheet?.run { setOnDismissListener(null); dismiss() }
        val views = ShareViews(layoutInflater.inflate(R.layout.sheet_share, null))
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(views.root)
        // The sheet carries a video only on the player. Elsewhere it shows only the balance and
        // the invite code.
        shareVideo = currentItem?.takeIf { currentScreen == Screen.PLAYER }
        views.exchangeButton.visibility = if (shareVideo != null) View.VISIBLE else View.GONE
        views.exchangeButton.setOnClickListener(PointsExchangeClickListener(this, views, 0))
        views.errorView.setOnClickListener(PointsExchangeClickListener(this, views, 1))
        views.shareButton.setOnClickListener { shareFromSheet() }
        dialog.setOnDismissListener(ResetDialogListener(this))
        shareSheet = dialog
        shareViews = views
        dialog.show()
        // Loading starts after shareViews is set, because handleShareAction checks that the views
        // are still the open sheet's.
        handleShareAction(views)
    }

    /** Loads (or reloads, from the sheet's retry line) the open sheet's balance, invite code and share. */
    fun handleShareAction(views: ShareViews) {
        // Only the sheet that is still open reloads. A retry from a closed sheet does nothing.
        if (shareViews !== views) return
        val requestId = clock.millis
        val video = shareVideo
        // A loaded share is reused only for the same video and before expiresAt; the epoch seconds
        // are compared with now in seconds. Otherwise a new share is made.
        val known = loadedShare?.takeIf { video != null && it.videoId == video.id && it.expiresAt > System.currentTimeMillis() / 1000 }
        views.errorView.text = ""
        // Sharing stays disabled until this load succeeds.
        views.shareButton.isEnabled = false
        // On the player the sheet also offers the plans (ProductListLoader; a failure turns the error line into a retry).
        if (video != null) lifecycleScope.launch { ProductListLoader(this@MainActivity, requestId, views).run() }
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
                // A result for a closed sheet or an older generation is dropped.
                if (!clock.isCurrent(requestId) || shareViews !== views) return@launch
                val summary = balance.summary
                // With no account known, accountInfo stays null and only the sheet shows the
                // points.
                accountInfo = accountInfo?.copy(points = summary.points)
                views.pointsText.text = "我的积分：${summary.points}　有效访问 ${summary.validVisitors}　邀请安装 ${summary.validInstalls}"
                val invite = accountInfo?.displayId
                // A blank or missing invite code shows that the number is still being assigned.
                views.inviteText.text = if (invite.isNullOrBlank()) "快播号正在分配" else "我的快播号：$invite"
                if (share != null) {
                    loadedShare = share
                    bindShare(share)
                    startUnlockPoll(share)
                }
                views.shareButton.isEnabled = true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (clock.isCurrent(requestId) && shareViews === views) {
                    views.errorView.text = extractErrorMessage(error, "分享信息读取失败，点击重试")
                    views.errorView.visibility = View.VISIBLE
                }
            }
        }
    }

    /** Shows a share's link and progress in the open sheet, when it is the sheet's video. */
    fun bindShare(share: Share) {
        val views = shareViews ?: return
        // A share of another video than the sheet's changes nothing.
        if (shareVideo?.id != share.videoId) return
        views.linkText.text = buildString {
            append(share.shareTitle).append('\n').append(share.shareUrl).append('\n')
            append("有效访问 ${share.validVisitors} 次，已得 ${share.awardedPoints} 积分")
            if (share.currentVideoUnlocked) append("，本片已解锁") else append("，再有 ${share.clicksToNextPoint} 次访问得 1 积分")
        }
    }

    /** Hands the video's share link, or else the invite code, to the system share sheet. */
    private fun shareFromSheet() {
        // A share counts only if it is for the sheet's video. Otherwise the invite code is shared.
        val share = loadedShare?.takeIf { it.videoId == shareVideo?.id }
        val invite = accountInfo?.displayId
        val text = when {
            share != null -> share.shareText + "\n" + share.shareUrl
            !invite.isNullOrBlank() -> "我的快播号：$invite"
            else -> {
                // With no share and no invite code, nothing goes to the share sheet.
                showToast("快播号正在分配，请稍后再试")
                return
            }
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, "分享"))
    }

    /** Reads the balance and the day pass's price, then asks to confirm the day-pass exchange (ExchangeConfirmListener). */
    fun showExchangeDialog() {
        // Only one day-pass exchange at a time. While one is in flight, no new confirmation opens.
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
            // A balance that arrives after the clock moved on opens no dialog.
            if (!clock.isCurrent(requestId)) return@launch
            val points = balance.summary.points
            accountInfo = accountInfo?.copy(points = points)
            renderAccount()
            // A confirmation already open is replaced, not stacked.
            confirmDialog?.dismiss()
            val confirm = AlertDialog.Builder(this@MainActivity)
                .setTitle("积分兑换")
                .setMessage("使用 ${balance.dayPassPoints} 积分兑换全站畅看 1 天（当前积分 $points）")
                .setNegativeButton("取消", null)
                .setPositiveButton("兑换", ExchangeConfirmListener(this@MainActivity, balance.dayPassPoints))
                .create()
            // The dismiss handler is kind 2, which clears confirmDialog when this dialog closes.
            confirm.setOnDismissListener(DismissHandler(this@MainActivity, confirm, 2))
            confirmDialog = confirm
            confirm.show()
        }
    }
    // endregion
    // region glue: navigation and lists
    /** Sets the app's listeners on the main views (the first-commit glue: MenuClickListener, MainActionClickListener, ...). */
    private fun wireViews() {
        val b = binding
        b.closeButton.setOnClickListener(MainActionClickListener(this, 2))
        b.confirmText.setOnClickListener(MenuClickListener(this, 21))
        b.moreText.setOnClickListener(MainActionClickListener(this, 16))
        b.lessText.setOnClickListener(MainActionClickListener(this, 16))
        b.likeText.setOnClickListener(MainActionClickListener(this, 11))
        b.favText.setOnClickListener(MainActionClickListener(this, 13))
        b.commentText.setOnClickListener(MainActionClickListener(this, 14))
        b.redeemButton.setOnClickListener(MenuClickListener(this, 0))
        b.shareAppText.setOnClickListener(MenuClickListener(this, 1))
        b.detailLabel.setOnClickListener(MenuClickListener(this, 20))
        b.infoLabel.setOnClickListener(MainActionClickListener(this, 7))
        b.footerText.setOnClickListener(MainActionClickListener(this, 10))
        b.nameText.setOnClickListener(MenuClickListener(this, 17))
        b.updateButton.setOnClickListener(MenuClickListener(this, 10))
        // The feedback categories in their layout order, the form's submit, the complaints list's "more".
        intArrayOf(0, 1, 3, 4, 5).forEachIndexed { i, kind -> b.buttonLayout.getChildAt(i).setOnClickListener(MainActionClickListener(this, kind)) }
        b.feedbackSubmitButton.setOnClickListener(MainActionClickListener(this, 6))
        b.replyText.setOnClickListener(MenuClickListener(this, 29))
        b.replySendButton.setOnClickListener(MainActionClickListener(this, 9))
        findViewById<View>(R.id.olderText).setOnClickListener(MainActionClickListener(this, 8))
        findViewById<View>(R.id.ordersMore).setOnClickListener(MenuClickListener(this, 26))
        b.emptyLabel.setOnClickListener(MainActionClickListener(this, 15))
        b.backButton.setOnClickListener(MenuClickListener(this, 4))
        b.shareText.setOnClickListener(MenuClickListener(this, 7))
        b.summaryText.setOnClickListener(MenuClickListener(this, 9))
        // The player's buy and the related list's next page; orders: back to Mine, the heading reloads; complaints: back to Mine, a new feedback, the
        // list's line reloads; Mine's account line reloads it, its order query; the app title: home, top, refreshed.
        findViewById<View>(R.id.buyText).setOnClickListener(MenuClickListener(this, 5))
        findViewById<View>(R.id.relatedMore).setOnClickListener(MenuClickListener(this, 6))
        findViewById<View>(R.id.ordersBack).setOnClickListener(MenuClickListener(this, 23))
        b.countText.setOnClickListener(MenuClickListener(this, 24))
        findViewById<View>(R.id.complaintsBack).setOnClickListener(MenuClickListener(this, 27))
        findViewById<View>(R.id.newFeedback).setOnClickListener(MenuClickListener(this, 22))
        b.undoText.setOnClickListener(MenuClickListener(this, 28))
        b.profileFooter.setOnClickListener(MenuClickListener(this, 8))
        // The title line queries the pending order directly, without a listener class.
        b.titleLabel.setOnClickListener { queryPendingOrder() }
        b.toolbarTitle.setOnClickListener(MainActionClickListener(this, 12))
    }

    /** Mine's order query: the manual order query (ManualOrderQuery) of the pending purchase, whose checkout page was opened last. */
    private fun queryPendingOrder() {
        // showMessage returns Unit, so this both shows the note and leaves.
        val session = cachedOrder ?: return showMessage("暂无待确认的订单，可在“我的订单”中查询")
        val button = binding.titleLabel
        val text = button.text
        // The old text is kept and handed to ManualOrderQuery, so the button's text can be put
        // back after the query.
        button.isEnabled = false
        button.text = "查询中…"
        lifecycleScope.launch(block = ManualOrderQuery(this, clock.millis, button, text, session.sessionId, null))
    }

    /** The grids' paging (ScrollListener) and spans (FooterSpanLookup): home, free feed, related, purchased. */
    private fun wireGrid(list: RecyclerView, scrollKind: Int, spanKind: Int) {
        (list.layoutManager as GridLayoutManager).spanSizeLookup = FooterSpanLookup(this, spanKind)
        // Each grid gets its own scroll kind, so its paging loads the right list.
        list.addOnScrollListener(ScrollListener(scrollKind, this))
    }

    /** After a home page: once the grid is laid out, [onLayoutReady] loads the next page if the grid does not fill its view. */
    fun attachHomeLayoutListener() = binding.homeList.addOnLayoutChangeListener(LayoutChangeListener(0, this))

    fun onLayoutReady() {
        // This uses the same threshold of 6 as the free feed.
        if (homeState.current == null && isNearEnd(this, binding.homeList, 6)) loadItems(false, null)
    }

    /** Opens the feedback form about a video and a payment session (both may be null) with the given text. */
    fun openEditor(videoId: Int?, sessionId: String?, text: String) {
        complaintVideoId = videoId
        complaintSessionId = sessionId
        showScreen(Screen.COMPLAINTS)
        // With no category chosen yet, the feedback is one of "其他问题".
        if (feedbackCategory.isEmpty()) openFeedbackCategory(getString(R.string.feedback_other))
        binding.feedbackLayout.visibility = View.VISIBLE
        binding.feedbackInput.setText(text)
    }

    /** What the purchased tab's note offers (MainActionClickListener 15): nothing, a refresh, or the share sheet. */
    enum class PageSource { NONE, REFRESH, SHARE }

    @JvmField var pageSource = PageSource.NONE

    /** The paywall's unlock (MenuClickListener 9, 11, 12, 14): the share and points sheet with the plans. */
    fun showUnlockDialog(@Suppress("UNUSED_PARAMETER") ended: Boolean) = showShareSheet(EntrySource.PAYWALL)

    /** Copies the account's invite code (快播号), as the Mine screen's code line does. */
    fun showClipboardInvite() = MenuClickListener(this, 17).onClick(binding.nameText)
    // endregion
    // region glue: player and foreground
    /** The foreground loop's refresh (ForegroundLoopTask), while it runs. */
    @JvmField var pendingHandle: Job? = null
    /** Between onStart and onStop. */
    val isForeground: Boolean get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * The work runs on the main thread. From the main thread it runs at once, otherwise it is
     * posted.
     */
    fun runOnForeground(work: () -> Unit) = runOnUiThread(work)

    /** ObserveTask's views: the app bar's tip line and the category rail. */
    val tipView: View get() = binding.toolText
    val railView: View get() = binding.gridLayout

    fun View.hide() {
        visibility = View.GONE
    }

    /** Keeps the runtime fresh: a usable session stays, else it connects again (ConnectionManager.refresh). */
    fun resumeForegroundWork() {
        pendingHandle = lifecycleScope.launch {
            try {
                // A null answer keeps the current userState. An error leaves the retry to the next
                // tick.
                repository.refresh()?.let { userState = it }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // The next tick tries again.
            }
        }
    }
    // endregion
    // region update
    /** The session's update manager: the connected runtime's download base and client. */
    lateinit var updateManager: UpdateManager
    /** The repair-version check's manager (physical network), kept once its update dialog is shown. */
    @JvmField var repairUpdateManager: UpdateManager? = null
    /** The release the update dialog offers; read again when the install permission comes back. */
    @JvmField var offeredRelease: UpdateInfo? = null
    /** The verified APK waiting to be installed. */
    @JvmField var downloadedPackage: UpdatePackage? = null
    /** The running update download (the progress dialog's cancel button, DialogButtonListener 1, cancels it). */
    @JvmField var updateDownloadJob: Job? = null
    /** Fullscreen player mode: the root then takes no system-bar padding (UpdateInsetsListener; player area's). */
    @JvmField var isFullscreen = false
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
                // The lambdas read the active session on each call, so a reconnect's download base
                // and client are used. Before the first connect they throw.
                updateManager = UpdateManager(applicationContext, { updateSession().downloadBase }, { updateSession().transportClient }, null)
                lifecycleScope.launch {
                    // This waits only for the first READY state, so the automatic check runs once
                    // per activity.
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
        offeredRelease = info
        // A dialog already open is dismissed, so only one offer shows.
        updateAlert?.dismiss()
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_dialog_title, info.versionName))
            .setMessage(info.releaseNotes.ifEmpty { getString(R.string.update_dialog_message) })
            .setPositiveButton(R.string.update_install, ConfirmClickListener(this, info, checkState, 0))
            .setCancelable(!info.mandatory)
        // A mandatory release has neither "later" nor cancel, so the only way out is to install.
        if (!info.mandatory) builder.setNegativeButton(R.string.update_later, null)
        updateAlert = builder.show()
    }

    /** Downloads (resuming a part file) and verifies the release's APK, then hands it to the installer. */
    fun installUpdate(manager: UpdateManager, info: UpdateInfo) {
        offeredRelease = info
        // A running download is cancelled before the new one starts.
        updateDownloadJob?.cancel()
        val progress = AlertDialog.Builder(this).setTitle(R.string.update_downloading).setMessage("0%").setCancelable(false)
            .setNegativeButton("取消", DialogButtonListener(this, 1)).show()
        updateDownloadJob = lifecycleScope.launch {
            try {
                // An unknown total (0 or less) shows 0%. Example: 3 MB of 12 MB shows 25%. Steps
                // may come off the main thread, hence runOnUiThread.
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
                // The progress dialog closes on every way out, cancellation included.
                progress.dismiss()
                updateDownloadJob = null
            }
        }
    }

    /** Installs a verified APK, asking first for the install permission when the app lacks it. */
    fun applyUpdate(verified: UpdatePackage) {
        // The package is kept so it can be installed when the permission screen returns.
        downloadedPackage = verified
        if (!packageManager.canRequestPackageInstalls()) {
            // The repair manager is used when one is kept. Otherwise the session's manager is
            // used.
            installPermission.launch((repairUpdateManager ?: updateManager).createUnknownSourcesIntent())
            return
        }
        installPackage(verified)
    }

    /** The package installer's intent for the APK, through the app's FileProvider. */
    fun installPackage(verified: UpdatePackage) {
        try {
            startActivity((repairUpdateManager ?: updateManager).createInstallIntent(verified))
        } catch (error: ActivityNotFoundException) {
            showMessage(getString(R.string.update_installer_missing))
        }
    }
    // endregion
    // region glue: dialogs and forms
    /** The open account sheet (showAccountSheet); DismissListener mode 0 clears it. */
    @JvmField var accountSheet: InfoDialog? = null
    /** The open confirmation (the day-pass exchange); DismissHandler kind 2 clears it. */
    @JvmField var confirmDialog: AlertDialog? = null

    /** The account sheet: log in, register (bind) and the website purchase code, each through DialogClickListener. */
    fun showAccountSheet(source: EntrySource) {
        accountSheet?.dismiss()
        val root = layoutInflater.inflate(R.layout.sheet_account, null)
        val sheet = InfoDialog(this)
        sheet.setContentView(root)
        root.findViewById<View>(R.id.accountSheetLogin).setOnClickListener(DialogClickListener(sheet, this, source, 0))
        root.findViewById<View>(R.id.accountSheetRegister).setOnClickListener(DialogClickListener(sheet, this, source, 1))
        root.findViewById<View>(R.id.accountSheetCode).setOnClickListener(DialogClickListener(sheet, this, source, 2))
        sheet.setOnDismissListener(DismissListener(this, sheet, 0))
        accountSheet = sheet
        sheet.show()
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is the callback's lifecycle owner, so the callback goes away when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)
        setContentView(R.layout.activity_main)
        // binding is set before wireViews and before anything else that reads it.
        binding = bindViews()
        wireViews()
        lifecycleScope.launch { foregroundLoopTask() }
        lifecycleScope.launch { observeTask() }
        // The first showScreen happens before the connect, while currentScreen is HOME, so no
        // playback is closed.
        showScreen(Screen.HOME)
        binding.retryText.setOnClickListener { connectRuntime() }
        for (entry in listOf(binding.rateText, binding.rankText, binding.ratingText, binding.hintLabel)) {
            entry.setOnClickListener { showAccountSheet(EntrySource.MINE) }
        }
        // The first connect runs after every listener is set, so a quick result finds the views
        // wired.
        connectRuntime()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(message: String) = showMessage(message)

    fun extractErrorMessage(error: Throwable, fallbackMsg: String): String = extractErrorMessage(this, error, fallbackMsg)

    /** Shows one screen's container and hides the others; the search and category rows belong to HOME. */
    fun showScreen(screen: Screen) {
        // Leaving the player closes and settles the session before anything else changes.
        if (currentScreen == Screen.PLAYER && screen != Screen.PLAYER) closePlayback()
        currentScreen = screen
        // Back is handled here only on these sub-screens. Anywhere else the system handles it.
        backCallback.isEnabled = screen in setOf(Screen.PLAYER, Screen.ORDERS, Screen.COMPLAINTS, Screen.COMPLAINT_DETAIL)
        val b = binding
        val player = screen == Screen.PLAYER
        b.contentLayout.visibility = if (player) View.GONE else View.VISIBLE
        b.playerLayout.visibility = if (player) View.VISIBLE else View.GONE
        b.listLayout.visibility = visibleIf(screen == Screen.HOME)
        b.rowLayout.visibility = visibleIf(screen == Screen.HOME)
        b.chipLayout.visibility = visibleIf(screen == Screen.HOME)
        b.actionLayout.visibility = visibleIf(screen == Screen.PURCHASED)
        b.mainScroll.visibility = visibleIf(screen == Screen.MINE)
        b.ordersScroll.visibility = visibleIf(screen == Screen.ORDERS)
        b.reviewScroll.visibility = visibleIf(screen == Screen.COMPLAINTS)
        b.ticketScroll.visibility = visibleIf(screen == Screen.COMPLAINT_DETAIL)
        b.likeText.isSelected = screen == Screen.HOME
        b.favText.isSelected = screen == Screen.PURCHASED
        b.commentText.isSelected = screen == Screen.MINE || screen == Screen.ORDERS ||
            screen == Screen.COMPLAINTS || screen == Screen.COMPLAINT_DETAIL
        // Every screen change expands the app bar without animation.
        b.appBar.setExpanded(true, false)
        // The complaints list (MainActionClickListener 7) loads from its first page each time it shows.
        if (screen == Screen.COMPLAINTS) loadTickets(true)
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    /**
     * The view's type is inferred at each call, so a wrong id type throws ClassCastException where
     * the view is used.
     */
    private fun <T : View> v(id: Int): T = findViewById(id)

    companion object : app.intrinsics.Companion, intrinsics.Companion, f2.k_2 {
        /** The companion instance, read (and discarded) by callers to make sure MainActivity's class is initialised. */
        @JvmField val DS_INVITE_PATTERN: Companion = this

        // region account statics
        @JvmStatic
        fun onLoginSuccess(activity: MainActivity, user: DsAccountUpdate, mode: LoginMode, source: EntrySource) =
            activity.onLoginSuccess(user, mode, source)

        @JvmStatic
        fun restoreAccountCredential(activity: MainActivity, mode: LoginMode, source: EntrySource, onMessage: (String) -> Unit) =
            activity.restoreAccountCredential(mode, source, onMessage)
        // endregion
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
        fun updatePreviewLease(activity: MainActivity, decision: PreviewLeaseDecision, session: PlaybackSession, videoId: Int, startTime: Long, token: String) =
            activity.onPlaybackEvent(decision, session, videoId, startTime, token)
        // endregion

        /** The text to show for a failed request: the server's own message when it gave one, else the fallback. */
        @JvmStatic
        fun extractErrorMessage(activity: MainActivity, error: Throwable, fallbackMsg: String): String =
            (error as? DsApiException)?.message?.takeIf { it.isNotBlank() } ?: fallbackMsg

        // region catalog statics
        /** Whether [recyclerView] shows one of its last [threshold] + 1 rows (its next page is due then). */
        @JvmStatic
        fun isNearEnd(activity: MainActivity, recyclerView: RecyclerView, threshold: Int): Boolean {
            // GridLayoutManager extends LinearLayoutManager, so the grids count. Any other manager
            // never reports near the end.
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
            val last = manager.findLastVisibleItemPosition()
            // NO_POSITION, when nothing is laid out, never counts as near. Example: with 20 items
            // and threshold 6, positions 13 to 19 do.
            return last != RecyclerView.NO_POSITION && last >= manager.itemCount - 1 - threshold
        }
        // region orders statics
        /** refreshSafely as ManualOrderQuery calls it. */
        fun refreshSafely(activity: MainActivity, forceRefresh: Boolean) = activity.refreshSafely(forceRefresh)

        /** refreshSafely with its defaults as the Java glue calls it (mask bits 2, 4, 8: request, requestId, resetList defaulted). */
        @JvmStatic
        @JvmName("refreshSafely\$default")
        fun refreshSafelyDefault(activity: MainActivity, forceRefresh: Boolean, request: CatalogPageRequest?, requestId: Long?, resetList: Boolean, mask: Int) =
            activity.refreshSafely(forceRefresh, request.takeIf { (mask and 2) == 0 }, requestId.takeIf { (mask and 4) == 0 }, resetList && (mask and 8) == 0)
        // endregion
        // region purchase statics
        /** A price for display: at most two decimals, no trailing zeros (9.9, 10). */
        @JvmStatic
        fun formatDecimal(value: Double): String =
            java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        // endregion
        // region glue statics: pending state
        /** MainActivityCallback 0-2 (a reference to it): the pending purchase is checked again. */
        @JvmStatic
        fun refreshPendingState(activity: MainActivity) = activity.checkPendingPayment()
        // endregion
        // region glue statics: dialogs and forms
        /** The companion under the name the account sheet's entries read (a class-init read). */
        @JvmField val INSTANCE: f2.k_2 = this

        /**
         * After a login or a code whose rotated credential could not be kept: registers the installation again through
         * the recovery route (the server keeps its account), reloads the account and tells the form. MainActivityContinuation
         * is the Java frame written for this body; compiled from Kotlin, the body keeps the compiler's own frame.
         */
        @JvmStatic
        suspend fun runAccountRequest(activity: MainActivity, mode: LoginMode?, source: EntrySource?, onResult: ((String) -> Unit)?): Any? {
            val message = try {
                // The runtime reconnects before the account reloads, because the reload needs the
                // new runtime.
                activity.reconnectRuntime()
                activity.loadAccount(null)
                // The text asks for the step the user took again: binding after a register, login
                // otherwise.
                if (mode == LoginMode.REGISTER) "账号凭据已恢复，请重新绑定" else "账号凭据已恢复，请重新登录"
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                activity.extractErrorMessage(error, "账号凭据恢复失败，请重启应用")
            }
            // onResult is called only when given. Cancellation never reaches it.
            onResult?.invoke(message)
            // Unit is returned in every case. Failures come back only as text through onResult.
            return Unit
        }
        // endregion
    }

    // progressBar is the seek bar too: PlaybackController shows the playback progress on binding.progressBar.
    private fun bindViews() = MainBinding(
            v(R.id.rootFrame), v(R.id.titleText), v(R.id.contentLayout), v(R.id.gridLayout),
            v(R.id.inputPrimary), v(R.id.inputSecondary), v(R.id.subtitleText), v(R.id.captionText),
            v(R.id.headerText), v(R.id.loadingBar), v(R.id.footerLayout), v(R.id.mainScroll),
            v(R.id.valueText), v(R.id.detailText), v(R.id.actionsLayout), v(R.id.infoText),
            v(R.id.searchInput), v(R.id.listLayout), v(R.id.emptyText), v(R.id.errorText),
            v(R.id.bottomLayout), v(R.id.countText), v(R.id.spinner), v(R.id.formLayout),
            v(R.id.detailScroll), v(R.id.badgeText), v(R.id.timeText), v(R.id.dateText),
            v(R.id.priceText), v(R.id.nameText), v(R.id.statusText), v(R.id.homeList),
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
            v(R.id.itemRecycler), v(R.id.seekBar), v(R.id.notesText), v(R.id.rootCoordinator),
            v(R.id.emptyLabel), v(R.id.infoLabel), v(R.id.detailLabel), v(R.id.footerText),
            v(R.id.headerLabel), v(R.id.hintLabel), v(R.id.extraLabel), v(R.id.shareAppText),
            v(R.id.titleLabel), v(R.id.inputField), v(R.id.buttonLayout), v(R.id.indicatorBar),
            v(R.id.resultText), v(R.id.resultList), v(R.id.profileFooter)
    )
}
