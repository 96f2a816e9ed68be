/*
 * Lets a Java for-each loop walk either a ListSource's list, yielding IndexedValue pairs, or a
 * Kotlin Sequence, chosen by kind. source is stored untyped, so a source that does not match its
 * kind fails with ClassCastException only when iterator() is first called.
 */
package app.collect;

import kotlin.sequences.Sequence;
import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;

public final class FlexibleIterable implements Iterable, KMappedMarker {
    public final int kind;
    public final Object source;

    public FlexibleIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    // Kind 0 iterates a ListSource with indices, any other kind iterates an ItemSource.
    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new WrappingIterator(((ListSource) this.source).list.iterator());
            default:
                Sequence itemSource = (Sequence) this.source;
                return itemSource.iterator();
        }
    }
}
