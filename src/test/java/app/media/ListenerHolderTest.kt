/*
 * Checks two ListenerHolder uses built with kind 0: failing a call future on a load error, and
 * passing window insets to a CoordinatorLayout.
 */
package app.media

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.google.common.util.concurrent.SettableFuture
import java.io.IOException
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListenerHolderTest {
    @Test
    fun loadErrorFailsTheCallFuture() {
        val future = SettableFuture.create<Any>()
        // The IOException becomes the future's failure, seen as the cause of get's
        // ExecutionException.
        ListenerHolder(0, future).onLoadError(IOException("reset"))
        assertEquals("reset", assertThrows(ExecutionException::class.java) { future.get() }.cause!!.message)
    }

    @Test
    fun insetsReachTheCoordinatorLayout() {
        val layout = CoordinatorLayout(RuntimeEnvironment.getApplication())
        // A 24-pixel top system inset; with it the layout is expected to keep drawing enabled.
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        ListenerHolder(0, layout).onApplyWindowInsets(layout, insets)
        assertEquals(insets, layout.lastWindowInsets)
        assertFalse(layout.willNotDraw())
    }
}
