package audio

import android.media.AudioTrack
import app.json.ActivityState

/** The stream-event callback that ActivityState kind 18 registers on an offloaded AudioTrack. */
class StreamEventCallback(@JvmField val registration: ActivityState) : AudioTrack.StreamEventCallback()
