package text.webvtt;

/**
 * The start tag a CueEntry holds (media3 keeps WebvttCueParser.StartTag private): where the tag
 * starts in the cue text.
 */
public final class SeekState {
    public final int position;

    public SeekState(int position) {
        this.position = position;
    }
}
