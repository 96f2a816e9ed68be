/*
 * Tests order history paging, the purchased tab, in-app payment, manual order queries and website
 * codes in MainActivity, against a StandInServer that each test starts and stops. Setup builds the
 * activity through connectedMainActivityController, which waits until the server knows the
 * device's installation. The controller is kept so a test can pause and resume the activity around
 * a payment. Orders, grants and codes are seeded on the server through OrdersRoutes and the store.
 * The app is then driven through its screens, and tests wait on isRefreshing,
 * purchasedState.inFlight or toasts.
 */
package app.purchase

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.binding.DialogBinding
import app.bootstrap.PurchasedVideoPage
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import org.vellevia.ds.R
import org.vellevia.ds.Screen
import standin.host.HostPlugin
import standin.server.OrdersRoutes
import standin.server.StandInServer
import testing.connectedMainActivityController
import testing.openPaidVideoWithItsPreviewUsed
import testing.payFromThePaywall
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Both getters look their value up again on each read; installation stays null until the app
     * has registered, which the setup's predicate waits for.
     */
    private val orders get() = OrdersRoutes.get()
    private val installation get() = server.store.installationOfDevice(HostPlugin.ANDROID_ID)

    @Before
    fun connect() {
        server = StandInServer.start()
        controller = connectedMainActivityController { installation != null }
        activity = controller.get()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun ordersArePagedAndTheNextPageAppends() {
        // The pending single order is added last, so as the latest it comes first in the list.
        repeat(24) { orders.addOrder(installation, "day", 0, null, 6.0, "paid") }
        orders.addOrder(installation, "single", 7, "第七部", 2.5, "pending")
        activity.showScreen(Screen.ORDERS)
        activity.loadOrders(true)
        waitFor { !activity.isRefreshing }
        // The first page gives 20 of the 25 orders and leaves more to load.
        assertEquals(20, activity.historyList.size)
        assertTrue(activity.canLoadMore)
        // The answer gives no total: the heading counts the loaded rows until the last page.
        assertEquals("已加载 20 笔订单", activity.binding.countText.text.toString())
        // The latest order comes first, with its status and the pay-again action of an unpaid order.
        val first = activity.findViewById<LinearLayout>(R.id.orderRows).getChildAt(0) as LinearLayout
        // A row's children: 0 is the title, 1 the price and status line, 2 the pay-again action of
        // an unpaid order.
        assertEquals("第七部", (first.getChildAt(0) as android.widget.TextView).text.toString())
        assertTrue((first.getChildAt(1) as android.widget.TextView).text.endsWith("待支付"))
        assertEquals("重新支付", (first.getChildAt(2) as android.widget.TextView).text.toString())

        // false appends the next page: the last 5 orders, with no id repeated.
        activity.loadOrders(false)
        waitFor { !activity.isRefreshing }
        assertEquals(25, activity.historyList.size)
        assertEquals(25, activity.historyList.map { it.recordId }.toSet().size)
        assertEquals(2, activity.pageIndex)
        assertFalse(activity.canLoadMore)
        // Once the last page is in, the heading switches from the loaded count to the total, and
        // the more button goes away.
        assertEquals("共 25 笔订单", activity.binding.countText.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ordersMore).visibility)
    }

    @Test
    fun thePurchasedTabShowsTheCatalogUntilAVideoIsGrantedThenTheVideo() {
        // The tab's load (MainActionClickListener 13): nothing bought, so the first-launch source, the catalog, with its note.
        activity.showScreen(Screen.PURCHASED)
        // Refreshes the purchased tab's source; with nothing bought that source is the catalog.
        activity.refreshSafely(true)
        waitFor { activity.isFirstLaunch && activity.purchasedState.inFlight == 0 }
        assertTrue(activity.purchasedAdapter!!.items.isNotEmpty())
        assertEquals("还没有已购视频，先看看这些推荐", activity.binding.emptyLabel.text.toString())

        // After video 42 is granted, the same refresh lists only that video and hides the note.
        server.store.owner(installation).grant(42, "granted")
        activity.refreshSafely(true)
        waitFor { activity.purchasedState.inFlight == 0 }
        assertFalse(activity.isFirstLaunch)
        assertEquals(listOf(42), activity.purchasedAdapter!!.items.map { (it as app.bootstrap.Video).id })
        assertEquals(View.GONE, activity.binding.emptyLabel.visibility)
    }

    @Test
    fun aVideoBoughtInTheAppShowsInThePurchasedTabAndInTheOrders() {
        // Leaves the activity on a paid video whose preview is used up, so the paywall shows.
        val video = openPaidVideoWithItsPreviewUsed(activity, server)
        // The paywall's sheet, its single plan, then a pay method: the checkout page opens.
        assertEquals("org.vellevia.ds.payment.PaymentWebActivity", payFromThePaywall(activity).component!!.className)

        // Paid at the provider while the checkout page shows; back in the app the session is polled.
        controller.pause()
        // The session created by the checkout is in cachedOrder; marking it paid while the
        // activity is paused lets the resume trigger the poll.
        server.payments.markPaid(activity.cachedOrder!!.sessionId)
        controller.resume()
        waitFor { ShadowToast.getTextOfLatestToast() == "支付成功，权益已到账" }

        activity.binding.favText.performClick() // 已购
        // Waits for the purchased source to replace the catalog, with at least one video in it.
        waitFor { activity.purchasedState.inFlight == 0 && !activity.isFirstLaunch && activity.purchasedAdapter!!.items.isNotEmpty() }
        assertEquals(listOf(video.id), activity.purchasedAdapter!!.items.map { (it as app.bootstrap.Video).id })
        activity.binding.commentText.performClick()
        activity.binding.detailLabel.performClick() // 我的订单
        waitFor { !activity.isRefreshing && activity.historyList.isNotEmpty() }
        val row = activity.findViewById<LinearLayout>(R.id.orderRows).getChildAt(0) as LinearLayout
        assertEquals(video.title, (row.getChildAt(0) as TextView).text.toString())
        val line = (row.getChildAt(1) as TextView).text
        // The single order carries the 9.90 price and the paid status; the purchase made the only
        // order.
        assertTrue(line.startsWith("¥9.90") && line.endsWith("已支付"))
        assertEquals(1, activity.historyList.size)
    }

    @Test
    fun aManualQueryFindsAnOrderPaidAtTheProvider() {
        // The order is paid at the provider but still pending on the app's side, so its row offers
        // the query action as child 3.
        orders.payAtProvider(orders.addOrder(installation, "single", 7, "第七部", 2.5, "pending"))
        activity.showScreen(Screen.ORDERS)
        activity.loadOrders(true)
        waitFor { !activity.isRefreshing }
        val query = (activity.findViewById<LinearLayout>(R.id.orderRows).getChildAt(0) as LinearLayout).getChildAt(3) as TextView
        assertEquals("查询订单", query.text.toString())
        query.performClick()
        // The query button stays disabled until the result arrives.
        assertFalse(query.isEnabled)
        waitFor { ShadowToast.getTextOfLatestToast() == "查单成功，权益已补发" }
        // After the query the list reloads and shows the order as paid; then the button is enabled
        // again.
        waitFor { !activity.isRefreshing && activity.historyList.single().paid }
        assertTrue(query.isEnabled)
    }

    @Test
    fun aWebsiteCodeIsCheckedRedeemedOnceAndSyncsTheRights() {
        // The dialog's own check (ClickHandler kind 0) takes the trimmed upper-case code: 6 to 16 letters or digits.
        val (dialog, views) = codeDialog()
        // Trimmed and upper-cased, this is AB-12: 5 characters including a hyphen, so the dialog
        // refuses it without sending, and the button stays enabled.
        sync(views, " ab-12 ")
        assertEquals("请输入网站购买口令（通常6位）", views.message.text.toString())
        assertTrue(views.submitButton.isEnabled)

        // ZZZ999 passes the local check and is sent; the button is disabled while the request
        // runs, so the wait for it to be enabled waits for the server's refusal.
        sync(views, "zzz999")
        waitFor { views.submitButton.isEnabled }
        assertEquals("网站购买口令无效，请核对后重试", views.message.text.toString())
        assertTrue(dialog.isShowing)

        // Creates the code on the server; redeeming it grants video 9.
        orders.createCode("WEB123", 9)
        // The keyboard's done action submits too (EditorActionHandler2 kind 0).
        views.input.setText("WEB123")
        views.input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Success closes the dialog, and the purchased list then holds video 9.
        waitFor { !dialog.isShowing }
        assertEquals("购买权益已同步", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(9), loadChat().items.map { (it as app.bootstrap.Video).id })

        val (_, againViews) = codeDialog()
        // The same code in a fresh dialog is refused as already used.
        sync(againViews, "WEB123")
        waitFor { againViews.submitButton.isEnabled }
        assertEquals("该网站购买口令已被使用", againViews.message.text.toString())
    }

    private fun loadChat(): PurchasedVideoPage {
        var page: PurchasedVideoPage? = null
        // Runs the blocking load on its own thread; join waits for it, so page is set when it is
        // read.
        thread { page = activity.bootstrapManager.loadChat(CatalogPageRequest(1, 1, false, null)) }.join()
        return page!!
    }

    /** The Mine screen's website code entry, then the account sheet's (DialogClickListener mode 2 builds the dialog). */
    private fun codeDialog(): Pair<AlertDialog, DialogBinding> {
        activity.showScreen(Screen.MINE)
        activity.binding.hintLabel.performClick()
        activity.accountSheet!!.findViewById<View>(R.id.accountSheetCode)!!.performClick()
        // The account sheet's code entry stores its dialog in authDialog.
        val dialog = activity.authDialog!!
        val input = dialog.findViewById<EditText>(2131362502)!!
        // Wraps the dialog's views in a DialogBinding, rooted at the input's parent, so the test
        // can use the same fields as the app's handler.
        val views = DialogBinding(input.parent as LinearLayout, dialog.findViewById(2131362501)!!, input,
            dialog.findViewById(2131362503)!!, dialog.findViewById(2131362504)!!)
        return dialog to views
    }

    /** Types the code and taps the dialog's submit (ClickHandler kind 0). */
    private fun sync(views: DialogBinding, code: String) {
        views.input.setText(code)
        // Returns at once; callers wait for the result.
        views.submitButton.performClick()
    }
}
