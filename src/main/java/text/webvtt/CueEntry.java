package text.webvtt;

import sorting.SortOrder;

/**
 * Pairs content with an integer priority; defaultOrder is shared by all entries.
 */
public final class CueEntry {
    public static final SortOrder defaultOrder = new SortOrder(2);
    public final SeekState content;
    public final int priority;

    public CueEntry(SeekState content, int priority) {
        this.content = content;
        this.priority = priority;
    }
}
