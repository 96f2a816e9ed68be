/*
 * Drives MainActivity's purchase path under Robolectric against a StandInServer that is started
 * before each test and stopped after it. Setup waits for the startup load, then pins an account, a
 * video 7 that is not yet owned and the player screen, so every test begins from the same state.
 * openSheet opens the pay sheet for one product and waits for its pay-method cards. pay taps a
 * card and waits for the launch job to end. The tests then compare what the server recorded
 * (sessions, status reads, entitlements) with what the activity shows, starts or stores.
 */
package app.purchase

import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bootstrap.AccountInfo
import app.bootstrap.PayChannel
import app.bootstrap.Product
import app.bootstrap.PlaybackSession
import app.bootstrap.Video
import app.json.ActivityState
import app.sheet.InfoDialog
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import standin.server.StandInServer
import testing.waitFor

/** The purchase jobs through MainActivity against the stand-in: pay methods, a payment launch, and the poll after checkout. */
@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * The one product every sheet is opened for. Its name and price come back as the sheet title
     * "单片购买 · ¥9.9", and the checkout URL in the first test carries the same "single" as its type
     * query.
     */
    private val single = Product("single", "单片购买", 9.9)

    @Before
    fun start() {
        server = StandInServer.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // Blocks until the startup load has finished, meaning the loading overlay is hidden and an
        // account is present; only then are the fields below replaced.
        waitFor(60_000, 100) { activity.binding.loadingOverlay.visibility == View.GONE && activity.accountInfo != null }
        // The player shows video 7, which the account does not own yet.
        val video = Video(7, "影片七", "", "01:00", 60, 0)
        // Replaces whatever account the startup load produced with a fixed, logged-in one.
        activity.accountInfo = AccountInfo("acct_0123456789abcdef", "100001", null, false, 0)
        activity.currentItem = video
        // The session points at the same Video instance as currentItem, so the player state and
        // the purchase both refer to video 7.
        activity.currentItem2 = PlaybackSession("s1", "https://media.example/7.m3u8", "", false, 60, 60, 10, 1, 60, video)
        // The last test checks that the screen is still PLAYER after the payment completes.
        activity.showScreen(Screen.PLAYER)
    }

    @After
    fun stop() {
        // stop is static on StandInServer, so the server field is not needed to shut it down.
        StandInServer.stop()
    }

    @Test
    fun payMethodsLoadAndRenderAndAPaymentOpensTheCheckoutPage() {
        // Video 7 must be purchasable before anything else; pay checks the same condition again
        // before each tap.
        assertTrue(activity.canStartPayment(7))
        // Loads the item list on the activity's scope, stamped with the activity clock's current
        // millis; the next line waits until the list is filled.
        activity.lifecycleScope.launch { activity.fetchListCoroutine(activity.clock.millis) }
        waitFor(60_000, 100) { activity.itemList.isNotEmpty() }
        val (sheet, views) = openSheet()
        val grid = views.secondary as GridLayout
        // The title view is the same id that openSheet passes as the last ActivityState view.
        assertEquals("单片购买 · ¥9.9", sheet.findViewById<TextView>(2131362273)!!.text.toString())
        // The cards appear in the order the server lists its channels, one TextView per channel.
        assertEquals(listOf("支付宝", "微信支付"), (0 until grid.childCount).map { (grid.getChildAt(it) as TextView).text.toString() })

        // The second card (index 1) produces a session with channelId 2, as asserted below.
        pay(sheet, views, grid.getChildAt(1))
        // single() also fails the test unless exactly one payment session was created.
        val session = server.payments.sessions().single()
        assertEquals(7, session.videoId)
        assertEquals(2, session.channelId)
        // nextStartedActivity removes the intent from the queue, so a later call would not see it
        // again.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("org.vellevia.ds.payment.PaymentWebActivity", started.component!!.className)
        // The checkout URL is built from the session's token and ends in ?type=single.
        assertEquals("https://checkout.example/p/${session.token}?type=single", started.getStringExtra("payment_url"))
        // A successful launch leaves three traces: the cached order, the pending record in
        // preferences, and a closed sheet.
        assertEquals(session.sessionId, activity.cachedOrder!!.sessionId)
        assertNotNull(pendingRecord())
        assertFalse(sheet.isShowing)
    }

    @Test
    fun aRefusedSessionReenablesTheSheetWithTheServersMessage() {
        val (sheet, views) = openSheet()
        // Replaces the two loaded cards with a single channel, id 99, which the server refuses.
        activity.renderPayMethods(views, sheet, single, listOf(PayChannel(99, "未知")))
        pay(sheet, views, (views.secondary as GridLayout).getChildAt(0))
        // On refusal the server's message lands in the sheet's tertiary text, the primary view is
        // re-enabled, and the sheet stays open with no checkout started.
        assertEquals("支付方式不可用", (views.tertiary as TextView).text.toString())
        assertTrue((views.primary as View).isEnabled)
        assertTrue(sheet.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnpaidSessionKeepsTheVideoLockedAndOneATestMarkedPaidUnlocksIt() {
        val (sheet, views) = openSheet()
        pay(sheet, views, (views.secondary as GridLayout).getChildAt(0))
        val session = server.payments.sessions().single()
        // The owner of the only installation is the account whose entitlement to video 7 is
        // checked below.
        val owner = server.store.installations().single().owner()

        // Back from the checkout page: the session is polled and still unpaid.
        controller.pause().resume()
        // Waits until the server has answered at least two status reads for this session while it
        // is still unpaid.
        waitFor(60_000, 100) { session.statusReads >= 2 }
        assertEquals(session.sessionId, activity.cachedOrder!!.sessionId)
        assertNotNull(pendingRecord())
        assertFalse(server.store.owner(owner).entitled(7))

        // Once the server marks the session paid, the next poll clears cachedOrder, shows the
        // success toast, deletes the pending record and grants the entitlement.
        server.payments.markPaid(session.sessionId)
        waitFor(60_000, 100) { activity.cachedOrder == null }
        assertEquals("支付成功，权益已到账", ShadowToast.getTextOfLatestToast())
        assertNull(pendingRecord())
        assertTrue(server.store.owner(owner).entitled(7))
        assertEquals(Screen.PLAYER, activity.currentScreen)
    }

    /** The pay button's sheet for a product (ActionClickListener kind 2, layout 2131558448), once its pay methods have loaded. */
    private fun openSheet(): Pair<InfoDialog, ActivityState> {
        // The click is made with a null view, and the sheet it opens is read back from
        // activity.actionSheet.
        ActionClickListener(activity, single, 2).onClick(null)
        val sheet = activity.actionSheet!!
        // ActivityState wraps a throwaway LinearLayout plus four views found in the sheet; the
        // tests read secondary as the card grid and tertiary as the message text.
        val views = ActivityState(LinearLayout(activity), sheet.findViewById<TextView>(2131362267)!!, sheet.findViewById<GridLayout>(2131362271)!!,
            sheet.findViewById<TextView>(2131362272)!!, sheet.findViewById<TextView>(2131362273)!!)
        // Two cards means the pay methods have loaded and been rendered into the grid.
        waitFor(60_000, 100) { (views.secondary as GridLayout).childCount == 2 }
        return sheet to views
    }

    /** Taps a pay-method card (FormSubmitListener mode 0): the sheet locks and PaymentLaunchTask runs. */
    private fun pay(sheet: InfoDialog, views: ActivityState, card: View) {
        // A tap only makes sense while video 7 is purchasable and this sheet is the activity's
        // current one.
        assertTrue(activity.canStartPayment(7) && activity.actionSheet === sheet)
        card.performClick()
        // The button is disabled at once on click, before the launch job has finished.
        assertFalse(views.primaryButton.isEnabled)
        // PaymentLaunchTask runs in downloadJob; null means it has ended, whether it succeeded or
        // was refused.
        waitFor(60_000, 100) { activity.downloadJob == null }
    }

    /**
     * Reads the pending-purchase record from the private "kuaibo_pending_purchase" preferences;
     * returns null when no record is stored.
     */
    private fun pendingRecord(): String? =
        activity.getSharedPreferences("kuaibo_pending_purchase", 0).getString("record", null)
}
