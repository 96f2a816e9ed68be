package sorting;

import java.util.Comparator;

import text.webvtt.CueEntry;

/**
 * The order of CueEntry.byStartPosition (kind 2): cue elements by the start position of their tag,
 * ascending.
 */
public final class SortOrder implements Comparator {
    public final int kind;

    public SortOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Integer.compare cannot overflow as subtracting positions could; equal positions compare
        // as 0, leaving their order to the sort.
        return Integer.compare(((CueEntry) first).startTag.position, ((CueEntry) second).startTag.position);
    }
}
