package testing

import android.os.Looper
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import java.time.Duration

/**
 * Idles the main looper until the condition holds, moving its clock on by [step] ms each round (0: just what is
 * due), sleeping [pause] ms between rounds, and failing after [timeoutMillis].
 */
fun waitFor(timeoutMillis: Long = 20_000, step: Long = 0, pause: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out; last message: " + ShadowToast.getTextOfLatestToast() }
        if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)) else shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(pause)
    }
}

/** Launches MainActivity and waits until it has connected (its banner is gone), its account has loaded and [ready] holds. */
fun connectedMainActivity(timeoutMillis: Long = 20_000, ready: (MainActivity) -> Boolean = { true }): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(timeoutMillis) { activity.binding.bannerLayout.visibility == View.GONE && activity.accountInfo != null && ready(activity) }
    return activity
}

/** Runs the call off the main thread while the main looper delivers what it waits on (e.g. a service binding). */
fun <T> onWorker(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}
