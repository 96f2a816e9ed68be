/*
 * Holds a media3 Cue with its start and end times, stored exactly as given without checks.
 */
package text.webvtt;

import androidx.media3.common.text.Cue;

public final class TimedCue {
    public final long endTime;
    public final Cue cue;
    public final long startTime;

    public TimedCue(Cue cue, long startTime, long endTime) {
        this.cue = cue;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
