/*
 * Small list helpers. lastIndexOf returns size minus one, so an empty list gives -1. listOf wraps
 * its varargs in a fixed-size array-backed list, or returns the shared empty list when there are
 * no elements. throwIndexOverflow raises the error used when an index counter wraps past
 * Integer.MAX_VALUE.
 */
package app.collect;

import kotlin.jvm.internal.Intrinsics;
import support.CollectionsJvmPart;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;

public abstract class CollectionHelpers extends CollectionsJvmPart {
    public static int lastIndexOf(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        return elements.length > 0 ? ArraysKt.asList(elements) : EmptyList.INSTANCE;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
