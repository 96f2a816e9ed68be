package text.webvtt;

import sorting.SortOrder;

/**
 * Pairs startTag with an integer endPosition; byStartPosition is shared by all entries.
 */
public final class CueEntry {
    public static final SortOrder byStartPosition = new SortOrder(2);
    public final StartTag startTag;
    public final int endPosition;

    public CueEntry(StartTag startTag, int endPosition) {
        this.startTag = startTag;
        this.endPosition = endPosition;
    }
}
