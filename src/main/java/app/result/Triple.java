/*
 * Holds three nullable values in final fields, with element-wise equality and a matching hash.
 */
package app.result;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Three nullable values compared and hashed by value, in the same way as Pair.
 */
public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The identity check comes first; Intrinsics.areEqual lets a null element match only null.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple triple = (Triple) obj;
        return Intrinsics.areEqual(this.first, triple.first) && Intrinsics.areEqual(this.second, triple.second) && Intrinsics.areEqual(this.third, triple.third);
    }

    /**
     * Hash is 31 * (31 * h(first) + h(second)) + h(third), with null counted as 0; for Integers 1,
     * 2, 3 it is 31 * (31 + 2) + 3 = 1026.
     */
    public final int hashCode() {
        Object first = this.first;
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object part = this.second;
        hashCode = (hashCode + (part == null ? 0 : part.hashCode())) * 31;
        part = this.third;
        return hashCode + (part != null ? part.hashCode() : 0);
    }

    public final String toString() {
        // String concatenation prints null elements as null.
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
