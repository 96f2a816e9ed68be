package app.media;

import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.source.TrackGroupArray;

/** One HLS sample stream wrapper's track groups, set once it is prepared (media3's package-private HlsSampleStreamWrapper). */
public final class HlsSampleStreamWrapper {
    public TrackGroupArray tracks;

    public void assertPrepared() {
        // Throws IllegalStateException while tracks is still null, that is, before the wrapper is
        // prepared.
        Assertions.checkState(tracks != null);
    }
}
