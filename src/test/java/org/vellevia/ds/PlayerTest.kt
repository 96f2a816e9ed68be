/*
 * Tests the player against StandInServer's preview sessions. A video that is not entitled plays
 * under a short lease: the lease counts down, heartbeats renew it, and the player pauses when it
 * reaches zero. A granted video plays with no lease and no offer, and its preview allowance is
 * left untouched. The buy control shows the offer and its three plans. The gesture controllers
 * turn double taps, drags and long presses into player calls. Tests swap the real player for
 * TestPlayer, a reflective Player proxy that stays playing until paused and records every other
 * call.
 */
package org.vellevia.ds

import android.os.Looper
import android.view.View
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import app.bootstrap.Video
import app.preview.GestureController
import app.preview.PlaybackController
import app.preview.PlayerTouchListener
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.HostPlugin
import standin.server.StandInServer
import testing.connectedMainActivity
import testing.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
        // Video 7 is played directly by the lease test below.
        server.player.addVideo(7, "试看片", 30, 6, false)
        // A 4 s lease keeps the countdown short; the session reports it as leaseSeconds 4.
        server.player.setLeaseSeconds(4)
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    /**
     * This waits up to 60 s for the home screen, which every test below starts from.
     */
    private fun connected() = connectedMainActivity(60_000) { it.currentScreen == Screen.HOME }

    /**
     * Grants and preview allowances are kept per owner of this device's installation, which is
     * found by HostPlugin.ANDROID_ID.
     */
    private fun owner() = server.store.installationOfDevice(HostPlugin.ANDROID_ID).owner()

    @Test
    fun aSessionOpensAndItsLeaseCountsRenewsAndPausesAtZero() {
        val activity = connected()
        activity.playVideo(Video(7, "试看片", "", "00:30", 30, 0))
        // The player thread runs on the looper clock: small steps, well before the 1 s status tick.
        waitFor(60_000, step = 5, pause = 10) { activity.exoPlayerHolder?.player?.isPlaying == true }
        // currentItem2 is the session the server opened for this play. Without a grant it is not
        // entitled and carries the 4 s lease.
        val session = activity.currentItem2!!
        assertFalse(session.entitled)
        assertEquals(4, session.leaseSeconds)
        assertEquals(Screen.PLAYER, activity.currentScreen)
        assertEquals("试看片", activity.binding.playerTitle.text.toString())
        // Robolectric's audio output ends the stream at once, so a player that keeps playing takes over.
        val player = TestPlayer(1_000L)
        activity.exoPlayerHolder!!.player = player.player

        // The lease is read after the swap, so the drop is measured while the test player is
        // playing.
        val leaseAtStart = activity.lastRequest!!.remainingMillis
        // These three waits follow the order in which the lease runs out: the client's remaining
        // time drops, the activity turns busy, and the server's preview for this owner and video 7
        // reaches zero.
        waitFor(60_000, step = 25, pause = 10) { activity.lastRequest!!.remainingMillis < leaseAtStart }
        waitFor(60_000, step = 25, pause = 10) { activity.isBusy }
        waitFor(60_000, pause = 10) { server.player.previewRemaining(owner(), 7) == 0 }
        // At zero the app paused the player; TestPlayer records the pause by clearing
        // playWhenReady.
        assertFalse(player.playWhenReady)
        // Two heartbeats reached the server before the lease ran out.
        assertEquals(2, server.player.session(session.sessionId).heartbeats)
        assertEquals(View.VISIBLE, activity.binding.summaryText.visibility)

        // Leaving the player settles the session on the server. After that, no pending session is
        // left in the saved preferences.
        activity.showScreen(Screen.HOME)
        waitFor(60_000, pause = 10) { server.player.session(session.sessionId).settled }
        waitFor(60_000, pause = 10) { activity.sessionPreferences.loadPending() == null }
    }

    @Test
    fun paidPlaybackIsNotLimited() {
        val activity = connected()
        // Opened as the app opens it: a tap on the home grid's first card (ActionClickListener 4, ActivityCallback 1).
        waitFor(60_000, pause = 10) { activity.homeAdapter!!.items.isNotEmpty() && activity.binding.homeList.findViewHolderForAdapterPosition(0) != null }
        val video = activity.homeAdapter!!.items[0] as Video
        // The grant makes the video entitled, so its session carries no lease (leaseSeconds 0).
        server.store.owner(owner()).grant(video.id, "granted")
        // The allowance is read before playing, so the last assertion can prove that paid playback
        // used no preview time.
        val previewBefore = server.player.previewRemaining(owner(), video.id)
        activity.binding.homeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Screen.PLAYER, activity.currentScreen)
        assertEquals(video.title, activity.binding.playerTitle.text.toString())
        // The player thread runs on the looper clock: small steps, well before the 1 s status tick.
        waitFor(60_000, step = 5, pause = 10) { activity.exoPlayerHolder?.player?.isPlaying == true }
        assertTrue(activity.currentItem2!!.entitled)
        assertEquals(0, activity.currentItem2!!.leaseSeconds)
        val player = TestPlayer(10_000L)
        activity.exoPlayerHolder!!.player = player.player
        // This advances 400 × 25 ms = 10 s of looper time, with short sleeps that let the player
        // thread run. A lease would have paused the player within that span.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(2)
        }
        assertTrue(player.playWhenReady)
        assertFalse(activity.isBusy)
        assertEquals(View.GONE, activity.binding.summaryText.visibility)
        // An entitled video's control shows the purchased label instead of a buy action.
        assertEquals("已购买", activity.binding.secondaryControls.text.toString())
        assertEquals(previewBefore, server.player.previewRemaining(owner(), video.id))
    }

    @Test
    fun theBuyControlOpensThePaywallAndItsPlans() {
        val activity = connected()
        // Opened from the home grid's first card of a video that is not free, by its play word (SelectionClickListener 0).
        waitFor(60_000, pause = 10) { activity.homeAdapter!!.items.isNotEmpty() }
        val index = activity.homeAdapter!!.items.indexOfFirst { !server.catalog.video((it as Video).id).free }
        waitFor(60_000, pause = 10) { activity.binding.homeList.findViewHolderForAdapterPosition(index) != null }
        val video = activity.homeAdapter!!.items[index] as Video
        activity.binding.homeList.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.videoPlay).performClick()
        assertEquals(video.title, activity.binding.playerTitle.text.toString())
        waitFor(60_000, step = 5, pause = 10) { activity.currentItem2 != null }
        // No offer is shown while preview time is left.
        assertEquals(View.GONE, activity.binding.summaryText.visibility)
        // The player's buy (MenuClickListener 5) opens the video again with the offer while preview time is left;
        // the preview does not play under it.
        activity.findViewById<View>(R.id.buyText).performClick()
        waitFor(60_000, step = 5, pause = 10) { activity.binding.summaryText.visibility == View.VISIBLE }
        assertEquals("购买后观看完整影片", activity.binding.summaryText.text.toString())
        assertFalse(activity.isBusy)
        assertFalse(activity.exoPlayerHolder!!.player!!.playWhenReady)
        // Tapping the offer summary opens the plan sheet, whose plans load into plansLayout.
        activity.binding.summaryText.performClick()
        val sheet = activity.shareViews!!
        waitFor(60_000) { sheet.plansLayout.childCount == 3 }
    }

    @Test
    fun gesturesSeekByThirdsSeekOnReleaseAndSpeedUpWhilePressed() {
        val activity = connected()
        val player = TestPlayer(60_000L)
        val calls = player.calls
        // This PlaybackController is built apart from the activity's own, so the test owns its
        // player. Its two lambdas do nothing and answer false.
        val controls = PlaybackController(activity, activity.binding, { _: Any? -> }, { false })
        controls.player = player.player
        val gestures = GestureController(controls)
        // The gesture controller receives events through a GestureDetector held by the controls.
        controls.gestureDetector = GestureDetector(activity, gestures)
        val touch = PlayerTouchListener(controls)
        // Every event below is placed at a fraction of this width.
        val width = controls.videoWidth.toFloat()
        fun at(action: Int, x: Float) = MotionEvent.obtain(0L, 0L, action, x, 10f, 0)

        // With TestPlayer fixed at 60 s, a tap in the left part seeks to 50000 and a tap in the
        // right part to 70000. A tap in the middle toggles playback, and because the player
        // reports playing, it pauses.
        gestures.onDoubleTap(at(MotionEvent.ACTION_DOWN, width * 0.1f))
        gestures.onDoubleTap(at(MotionEvent.ACTION_DOWN, width * 0.9f))
        gestures.onDoubleTap(at(MotionEvent.ACTION_DOWN, width * 0.5f))
        assertEquals(listOf("seekTo(50000)", "seekTo(70000)", "pause"), calls)

        val down = at(MotionEvent.ACTION_DOWN, width * 0.2f)
        gestures.onDown(down)
        // A drag from 0.2 to 0.7 of the width only previews a seek: no player call is made, and
        // the feedback moves from 60 s to 03:00 of the 10:00 duration.
        gestures.onScroll(down, at(MotionEvent.ACTION_MOVE, width * 0.7f), -width / 2, 0f)
        assertEquals(3, calls.size)
        assertEquals("03:00 / 10:00", controls.binding.feedbackText.text.toString())
        // The seek is applied only on release, through the touch listener.
        touch.onTouch(controls.binding.overlayView, at(MotionEvent.ACTION_UP, width * 0.7f))
        assertEquals("seekTo(180000)", calls.last())

        // A long press sets 2.0x speed and shows the indicator. Release restores 1.0x and hides
        // it.
        gestures.onLongPress(at(MotionEvent.ACTION_DOWN, width * 0.5f))
        assertEquals("setPlaybackParameters(2.0)", calls.last())
        assertEquals(View.VISIBLE, controls.binding.speedIndicator.visibility)
        touch.onTouch(controls.binding.overlayView, at(MotionEvent.ACTION_UP, width * 0.5f))
        assertEquals("setPlaybackParameters(1.0)", calls.last())
        assertEquals(View.GONE, controls.binding.speedIndicator.visibility)
    }

    /** A player the test can observe: it plays until paused, and records the calls made on it. */
    private class TestPlayer(private val position: Long) {
        /**
         * playWhenReady starts true, so the app sees a playing player; only pause and play change
         * it.
         */
        var playWhenReady = true
        val calls = mutableListOf<String>()
        /**
         * A dynamic Proxy implements Player. Its getters answer fixed values, and every other
         * method is logged and answers a default.
         */
        val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
            when (method.name) {
                "getDuration" -> 600_000L
                "getCurrentPosition" -> position
                "getPlayWhenReady", "isPlaying" -> playWhenReady
                "getPlaybackState" -> Player.STATE_READY
                else -> {
                    if (method.name == "pause" || method.name == "play") playWhenReady = method.name == "play"
                    val arg = args?.singleOrNull()
                    // Each call is logged as its name plus its single argument, for example
                    // seekTo(50000). A PlaybackParameters argument is logged by its speed, as in
                    // setPlaybackParameters(2.0).
                    calls += method.name + if (arg is PlaybackParameters) "(${arg.speed})" else if (arg != null) "($arg)" else ""
                    // Methods with a primitive return type get a non-null default, because
                    // returning null there would fail when unboxed.
                    when (method.returnType) {
                        java.lang.Boolean.TYPE -> false
                        Integer.TYPE -> 0
                        java.lang.Long.TYPE -> 0L
                        else -> null
                    }
                }
            }
        } as Player
    }
}
