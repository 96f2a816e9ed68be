package audio

import android.media.AudioTrack

/** An audio output over one AudioTrack (media3's AudioTrackAudioOutput keeps its track private). */
class AudioOutput(@JvmField val audioTrack: AudioTrack)
