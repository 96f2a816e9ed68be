package sorting;

import java.util.Comparator;

import text.webvtt.CueEntry;

/**
 * R8-merged comparators chosen by kind. The tree builds only kind 2, CueEntry.defaultOrder, which
 * orders cue entries by the start position of their tag, ascending.
 */
public final class SortOrder implements Comparator {
    public final int kind;

    public SortOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Integer.compare(((CueEntry) first).content.position, ((CueEntry) second).content.position);
    }
}
