package text.webvtt;

import androidx.media3.common.text.Cue;

/**
 * A cue paired with the start and end time it is shown for.
 */
public final class TimedCue {
    public final long endTime;
    public final Cue text;
    public final long startTime;

    public TimedCue(Cue text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
