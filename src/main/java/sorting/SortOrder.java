package sorting;

import java.util.Comparator;

import text.webvtt.CueElement;

/**
 * The order of CueElement.byStartPosition (kind 2): cue elements by the start position of their tag,
 * ascending.
 */
public final class SortOrder implements Comparator {
    public final int kind;

    public SortOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Integer.compare(((CueElement) first).startTag.position, ((CueElement) second).startTag.position);
    }
}
