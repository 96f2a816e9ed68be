package loudness

import android.media.LoudnessCodecController.OnLoudnessCodecUpdateListener
import android.media.MediaCodec
import android.os.Bundle
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener
import app.json.ActivityState

/** Hands each platform loudness update to the parameter listener kept in the controller's secondary slot. */
class CodecUpdateCallback(private val controller: ActivityState) : OnLoudnessCodecUpdateListener {
    /**
     * The Bundle the parameter listener returns is what the platform receives. The controller's
     * secondary slot must hold a LoudnessParameterUpdateListener, or the cast throws.
     */
    override fun onLoudnessCodecUpdate(mediaCodec: MediaCodec, codecValues: Bundle): Bundle =
        (controller.secondary as LoudnessParameterUpdateListener).onLoudnessParameterUpdate(codecValues)
}
