package loudness

import android.media.LoudnessCodecController
import android.media.LoudnessCodecController.OnLoudnessCodecUpdateListener

/** Creates the platform loudness controller for an audio session, running its updates in place. */
object ControllerFactory {
    /**
     * With Runnable::run as the executor, each update runs on the thread the platform calls from,
     * with no hop to another thread.
     */
    @JvmStatic
    fun create(sessionId: Int, listener: OnLoudnessCodecUpdateListener): LoudnessCodecController =
        LoudnessCodecController.create(sessionId, Runnable::run, listener)
}
