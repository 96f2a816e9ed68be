package player

import app.json.ActivityState
import java.util.function.IntConsumer

/**
 * Receives the context's virtual device id (ActivityState kind 16). ExoPlayer applies a new id through
 * its own private registration, so this listener only keeps the last one.
 */
class DeviceIdListener(@JvmField val registration: ActivityState) : IntConsumer {
    /**
     * Stays 0 until accept is first called; each later call overwrites the previous id.
     */
    @JvmField var deviceId = 0

    override fun accept(value: Int) {
        deviceId = value
    }
}
