/*
 * Orders Comparable values by their natural order or its reverse, chosen by the order field. The
 * two shared instances cover both cases, and reversed() switches between them instead of wrapping
 * the comparator.
 */
package app.order;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
    public static final OrderComparator ASCENDING = new OrderComparator(0);
    public static final OrderComparator DESCENDING = new OrderComparator(1);
    public final int order;

    public OrderComparator(int order) {
        this.order = order;
    }

    /**
     * Mode 0 calls first.compareTo(second), and every other mode swaps the operands. So compare(1,
     * 2) is negative ascending and positive descending. Nulls are rejected with an exception, and
     * non-Comparable values fail the cast.
     */
    @Override
    public final int compare(Object first, Object second) {
        switch (this.order) {
            case 0:
                Comparable a = (Comparable) first;
                Comparable b = (Comparable) second;
                Intrinsics.checkNotNullParameter(a, "a");
                Intrinsics.checkNotNullParameter(b, "b");
                return a.compareTo(b);
            default:
                Comparable a2 = (Comparable) first;
                Comparable b2 = (Comparable) second;
                Intrinsics.checkNotNullParameter(a2, "a");
                Intrinsics.checkNotNullParameter(b2, "b");
                return b2.compareTo(a2);
        }
    }

    /**
     * Any order other than 0 counts as descending here, so its reverse is ASCENDING.
     */
    @Override
    public final Comparator reversed() {
        switch (this.order) {
            case 0:
                return DESCENDING;
            default:
                return ASCENDING;
        }
    }
}
