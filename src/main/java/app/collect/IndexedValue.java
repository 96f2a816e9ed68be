/*
 * An immutable pairing of an element with its position, as produced by the index-counting
 * iterator; equality and hashing use both parts.
 */
package app.collect;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndexedValue)) {
            return false;
        }
        IndexedValue indexedValue = (IndexedValue) obj;
        // Intrinsics.areEqual treats two null values as equal, so IndexedValue(1, null) equals
        // another IndexedValue(1, null).
        return this.index == indexedValue.index && Intrinsics.areEqual(this.value, indexedValue.value);
    }

    @Override
    public final int hashCode() {
        // For example, index 2 with a null value hashes to 2 * 31 + 0 = 62.
        int hashCode = Integer.hashCode(this.index) * 31;
        Object obj = this.value;
        return hashCode + (obj == null ? 0 : obj.hashCode());
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + this.index + ", value=" + this.value + ")";
    }
}
