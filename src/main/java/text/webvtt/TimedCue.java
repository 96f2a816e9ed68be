package text.webvtt;

import cues.SubtitleCue;

/**
 * A cue paired with the start and end time it is shown for.
 */
public final class TimedCue {
    public final long endTime;
    public final SubtitleCue text;
    public final long startTime;

    public TimedCue(SubtitleCue text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
