package app.release;

import androidx.media3.common.Tracks;

/** media3 PlayerControlView's TrackInformation (private there): a track group, the track's index in it and its name. */
public final class ReleaseArgs {
    public final Tracks.Group release;
    public final int colorName;
    public final String title;

    public ReleaseArgs(Tracks.Group release, int colorName, String title) {
        this.release = release;
        this.colorName = colorName;
        this.title = title;
    }
}
