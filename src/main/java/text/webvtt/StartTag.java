package text.webvtt;

/**
 * The start tag a CueEntry holds (media3 keeps WebvttCueParser.StartTag private): where the tag
 * starts in the cue text.
 */
public final class StartTag {
    /**
     * Final, so a StartTag is fixed once made.
     */
    public final int position;

    public StartTag(int position) {
        this.position = position;
    }
}
