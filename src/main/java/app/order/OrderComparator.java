package app.order;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Natural-order comparator. Order 0 sorts ascending and any other value sorts descending.
 */
public final class OrderComparator implements Comparator {
    public static final OrderComparator ASCENDING = new OrderComparator(0);
    public static final OrderComparator DESCENDING = new OrderComparator(1);
    public final int order;

    public OrderComparator(int value) {
        this.order = value;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.order) {
            case 0:
                Comparable comparable = (Comparable) obj;
                Comparable comparable2 = (Comparable) obj2;
                // Both arguments must be non-null Comparables, or this throws.
                Intrinsics.checkNotNullParameter(comparable, "a");
                Intrinsics.checkNotNullParameter(comparable2, "b");
                return comparable.compareTo(comparable2);
            default:
                Comparable comparable3 = (Comparable) obj;
                Comparable comparable4 = (Comparable) obj2;
                Intrinsics.checkNotNullParameter(comparable3, "a");
                Intrinsics.checkNotNullParameter(comparable4, "b");
                // The arguments are swapped to reverse the order.
                return comparable4.compareTo(comparable3);
        }
    }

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
