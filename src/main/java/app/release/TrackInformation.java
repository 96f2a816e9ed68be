package app.release;

import androidx.media3.common.Tracks;

/** media3 PlayerControlView's TrackInformation (private there): a track group, the track's index in it and its name. */
public final class TrackInformation {
    public final Tracks.Group trackGroup;
    public final int trackIndex;
    public final String trackName;

    /**
     * trackIndex is not range-checked against trackGroup here.
     */
    public TrackInformation(Tracks.Group trackGroup, int trackIndex, String trackName) {
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.trackName = trackName;
    }
}
