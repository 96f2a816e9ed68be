/*
 * Checks MainActivity's startup and navigation against StandInServer. A successful connect lands
 * on the home screen with the API base set. A failed connect shows the failure overlay, and its
 * retry connects once the server is up. Back unwinds each sub-screen one step and finishes the
 * activity from home. On a video that is not free, the buy word leads to the checkout page. Each
 * test starts the server itself, and the After hook stops it.
 */
package org.vellevia.ds

import android.view.View
import app.bootstrap.Video
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import testing.connectedMainActivity
import testing.payFromThePaywall
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun startsConnectsAndShowsTheHomeScreen() {
        StandInServer.start()
        val activity = connectedMainActivity()
        val binding = activity.binding
        assertEquals(View.GONE, binding.errorOverlay.visibility)
        assertEquals(Screen.HOME, activity.currentScreen)
        assertEquals(View.VISIBLE, binding.listLayout.visibility)
        assertEquals(View.GONE, binding.playerLayout.visibility)
        // The home tab control is shown selected while the home screen is current.
        assertTrue(binding.likeText.isSelected)
        assertEquals("https://api.example", activity.userState.apiBase)
    }

    @Test
    fun aFailedConnectShowsTheFailureScreenAndRetryConnects() {
        // The server is stopped before the activity is built, so its first connect fails.
        StandInServer.stop()
        // The activity is built directly here, so the test can watch the failed connect.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val binding = activity.binding
        waitFor { binding.errorOverlay.visibility == View.VISIBLE }
        assertEquals("无法连接服务，请检查网络后重试", binding.statusText.text.toString())
        // The error text carries the failure code, apart from the user-facing status message.
        assertEquals("PHYSICAL_BOOTSTRAP_TRANSPORT", binding.errorText.text.toString())

        StandInServer.start()
        binding.retryText.performClick()
        // Waiting for both overlays to hide means the retried connect has finished, not just that
        // the error panel was hidden.
        waitFor { binding.errorOverlay.visibility == View.GONE && binding.loadingOverlay.visibility == View.GONE }
        assertEquals("https://api.example", activity.userState.apiBase)
    }

    @Test
    fun backOnASubScreenDoesWhatItsBackControlDoesAndLeavesTheAppFromHome() {
        StandInServer.start()
        // The predicate waits for the home list to have items, because the player step below taps
        // the first one.
        val activity = connectedMainActivity { it.homeAdapter?.items?.isNotEmpty() == true }
        val b = activity.binding
        // back goes through the back dispatcher, and each call must land on the screen that the
        // screen's own back control leads to.
        fun back(expected: Screen) {
            activity.onBackPressedDispatcher.onBackPressed()
            assertEquals(expected, activity.currentScreen)
        }
        // commentText opens the Mine screen; detailLabel opens Orders from there.
        b.commentText.performClick()
        b.detailLabel.performClick()
        assertEquals(Screen.ORDERS, activity.currentScreen)
        back(Screen.MINE)
        b.infoLabel.performClick()
        assertEquals(Screen.COMPLAINTS, activity.currentScreen)
        back(Screen.MINE)
        b.likeText.performClick()
        // The RecyclerView lays out on the looper, so the holder at position 0 may not exist yet.
        waitFor { b.homeList.findViewHolderForAdapterPosition(0) != null }
        b.homeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Screen.PLAYER, activity.currentScreen)
        back(Screen.HOME)
        // From home, back has no screen to return to, so it finishes the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutOpeningMineAPayMethodTapOpensTheCheckoutPage() {
        val server = StandInServer.start()
        val activity = connectedMainActivity { it.homeAdapter?.items?.isNotEmpty() == true }
        // A card's buy word (SelectionClickListener 1) opens its video with the offer; the offer opens the plans.
        val index = activity.homeAdapter!!.items.indexOfFirst { !server.catalog.video((it as Video).id).free }
        waitFor { activity.binding.homeList.findViewHolderForAdapterPosition(index) != null }
        activity.binding.homeList.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.videoBuy).performClick()
        waitFor(60_000, step = 5, pause = 10) { activity.binding.summaryText.visibility == View.VISIBLE }
        // The first plan's card opens the pay sheet; its first pay method (支付宝) opens the checkout page.
        assertEquals("org.vellevia.ds.payment.PaymentWebActivity", payFromThePaywall(activity).component!!.className)
        assertEquals(Screen.PLAYER, activity.currentScreen)
    }
}
