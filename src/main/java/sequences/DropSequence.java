package sequences;

import kotlin.sequences.Sequence;

/**
 * The sequence and count of a dropping sequence, as app.collect.WrappingIterator (kind 1) reads
 * them; Kotlin's own DropSequence keeps both private.
 */
public final class DropSequence {
    public final Sequence sequence;
    /**
     * Kept as given; nothing here checks that count is not negative.
     */
    public final int count;

    public DropSequence(Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
    }
}
