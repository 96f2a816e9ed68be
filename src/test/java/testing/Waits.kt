package testing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import app.bootstrap.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import standin.host.HostPlugin
import standin.server.PlayerRoutes
import standin.server.StandInServer
import java.time.Duration

/**
 * Idles the main looper until the condition holds, moving its clock on by [step] ms each round (0: just what is
 * due), sleeping [pause] ms between rounds, and failing after [timeoutMillis].
 */
fun waitFor(timeoutMillis: Long = 20_000, step: Long = 0, pause: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // The failure message carries the latest toast, the last text the app showed.
        check(System.currentTimeMillis() < end) { "timed out; last message: " + ShadowToast.getTextOfLatestToast() }
        // idle() runs only what is already due; idleFor also moves the clock so delayed posts run.
        if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)) else shadowOf(Looper.getMainLooper()).idle()
        // A real sleep lets background threads make progress between looper rounds.
        Thread.sleep(pause)
    }
}

/** Launches MainActivity and waits until it has connected (its banner is gone), its account has loaded and [ready] holds. */
fun connectedMainActivity(timeoutMillis: Long = 20_000, ready: (MainActivity) -> Boolean = { true }): MainActivity =
    connectedMainActivityController(timeoutMillis, ready).get()

/** The same, handing back the activity's controller (to pause and resume it, as a visit to another app does). */
fun connectedMainActivityController(timeoutMillis: Long = 20_000, ready: (MainActivity) -> Boolean = { true }): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    waitFor(timeoutMillis) { activity.binding.loadingOverlay.visibility == View.GONE && activity.accountInfo != null && ready(activity) }
    return controller
}

/** The home grid's card of a video (a tap on it opens the video), once the grid shows it. */
fun homeCard(activity: MainActivity, videoId: Int): View {
    val list = activity.binding.homeList
    // The position is looked up afresh each time, since the grid's items can change while waiting.
    val position = { activity.homeAdapter!!.items.indexOfFirst { (it as Video).id == videoId } }
    // This stays null until a holder is bound at that position; a video not in the list gives -1
    // and times out.
    waitFor(60_000) { list.findViewHolderForAdapterPosition(position()) != null }
    return list.findViewHolderForAdapterPosition(position())!!.itemView
}

/**
 * Opens the home grid's first paid video (首页, then its card) with its preview used up, as after watching it: the
 * stand-in hands out the whole preview in one lease, leaving the player (首页) settles the session, and the video
 * opens again, now behind the paywall ("可试看 0 秒").
 */
fun openPaidVideoWithItsPreviewUsed(activity: MainActivity, server: StandInServer): Video {
    server.player.setLeaseSeconds(PlayerRoutes.DEFAULT_PREVIEW_SECONDS)
    activity.binding.likeText.performClick()
    waitFor(60_000) { activity.homeAdapter!!.items.size > 2 }
    // first throws NoSuchElementException if every loaded video is free.
    val video = activity.homeAdapter!!.items.map { it as Video }.first { !server.catalog.video(it.id).free }
    homeCard(activity, video.id).performClick()
    waitFor { activity.currentItem2 != null }
    activity.binding.likeText.performClick()
    val owner = server.store.installationOfDevice(HostPlugin.ANDROID_ID).owner()
    waitFor { server.player.previewRemaining(owner, video.id) == 0 }
    homeCard(activity, video.id).performClick()
    waitFor { activity.binding.summaryText.visibility == View.VISIBLE }
    return video
}

/** Runs the call off the main thread while the main looper delivers what it waits on (e.g. a service binding). */
fun <T> onWorker(block: suspend () -> T): T {
    // The block runs on IO so this thread stays free to idle the main looper; a block waiting on
    // that looper would otherwise never finish.
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // The block has already completed here; await rethrows its exception to the caller.
    return runBlocking { result.await() }
}

/**
 * From the paywall that shows: the sheet's first plan, then the pay sheet's first method (支付宝). Waits until the
 * payment is recorded and the checkout page starts, and returns that start.
 */
fun payFromThePaywall(activity: MainActivity): Intent {
    activity.binding.summaryText.performClick()
    val plans = activity.shareViews!!.plansLayout
    waitFor { plans.childCount == 3 }
    plans.getChildAt(0).performClick()
    val methods = activity.actionSheet!!.findViewById<GridLayout>(2131362271)!!
    waitFor { methods.childCount == 2 }
    methods.getChildAt(0).performClick()
    // peek leaves the started intent queued, so nextStartedActivity below can take it.
    waitFor { activity.cachedOrder != null && shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}
