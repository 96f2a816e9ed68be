/*
 * Wraps another iterator and changes what it yields; the constructor used fixes which mode
 * applies. The field remaining serves both modes. In kind 0 it counts up from 0 as the next index
 * to hand out. In kind 1 it counts down the leading elements still to be skipped, and both hasNext
 * and next skip them lazily before delegating. remove is refused in both modes.
 */
package app.collect;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import sequences.DropSequence;
import java.util.Iterator;

// Kind 0 pairs each element with its index; kind 1 skips the first elements before iterating.
public final class WrappingIterator implements Iterator, KMappedMarker {
    public final int kind;
    public final Iterator iterator;
    public int remaining;

    public WrappingIterator(Iterator it) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(it, "iterator");
        this.iterator = it;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.iterator.hasNext();
            default:
                // Skipping here as well as in next lets hasNext report on the first element after
                // the dropped ones; for example, with remaining 2 over a, b, c it consumes a and b
                // and returns true for c.
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.remaining--;
                }
                return this.iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                // After Integer.MAX_VALUE elements the counter wraps negative, which raises the
                // overflow error instead of producing a negative index; the throw null after it is
                // never reached but tells the compiler the branch ends.
                int index = this.remaining;
                this.remaining = index + 1;
                if (index < 0) {
                    CollectionHelpers.throwIndexOverflow();
                    throw null;
                }
                return new IndexedValue(index, this.iterator.next());
            default:
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.remaining--;
                }
                return this.iterator.next();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * A count of zero or less skips nothing, since both skip loops run only while remaining is
     * positive.
     */
    public WrappingIterator(DropSequence dropSequence) {
        this.kind = 1;
        this.iterator = dropSequence.sequence.iterator();
        this.remaining = dropSequence.count;
    }
}
