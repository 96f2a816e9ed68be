package org.vellevia.ds

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import java.io.File

/**
 * The start command (README): launches MainActivity as the launcher intent would, with Robolectric as the
 * device and the server stand-in (stubs/) up, lets the app run, and saves PNG screenshots of what it shows,
 * printing their paths.
 * Run with `mvn -Pstart test`; the screenshots go to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Before
    fun startServer() {
        // The entry config enables the app's own route: the runtime connects through the local proxy core.
        StandInServer.start().setProxyEnabled(true)
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("org.vellevia.ds", MainActivity::class.java.name)
        // setup() runs create, start and resume, so the app begins connecting at once.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val binding = activity.binding
        // Waits at most 30 s for loading to end, then continues either way and captures whatever
        // is shown.
        settleUntil { binding.loadingOverlay.visibility == View.GONE }
        // One more second lets lists and images settle before the capture.
        settle()
        screenshot(activity, if (binding.errorOverlay.visibility == View.VISIBLE) "connect-failed" else "home")
        println("runtime: " + if (activity.userState.proxied) "through the local proxy on port ${activity.userState.proxyHttpPort}" else "direct")
    }

    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // Idles in 50 ms steps, so the condition sees the work the app has posted.
        while (!condition() && System.currentTimeMillis() < end) settle(50)
    }

    private fun settle(millis: Long = 1000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Runs the posted main-thread work; the real sleep lets background threads such as
            // network calls make progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun screenshot(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        // NATIVE graphics mode really draws; at xhdpi (2x), 360dp by 640dp gives a 720 by 1280 px
        // window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
