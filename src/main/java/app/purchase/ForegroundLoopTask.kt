/*
 * Ticks each minute until cancelled; a tick counts only when the activity is resumed, in the
 * foreground and without an active pending handle.
 */
package app.purchase

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.vellevia.ds.MainActivity

/* Checks once a minute whether foreground work should resume. */
suspend fun MainActivity.foregroundLoopTask() {
    var counter = 0
    while (currentCoroutineContext().isActive) {
        delay(60_000L)
        counter += 1
        if (lifecycle.currentState >= Lifecycle.State.RESUMED && isForeground && pendingHandle?.isActive != true) {
            val current = repository.state.get()
            if (current != null) {
                // The counter grows on every tick, so proxied state passes on ticks 5, 10, and so
                // on; otherwise it passes whenever no player is playing.
                val ready = if (current.proxied) counter % 5 == 0 else exoPlayerHolder?.player?.isPlaying != true
                if (ready) runOnForeground(::resumeForegroundWork)
            }
        }
    }
}
