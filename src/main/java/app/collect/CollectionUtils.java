/*
 * Gives a size hint for presizing: the exact size when the Iterable is a Collection, otherwise a
 * default of 10.
 */
package app.collect;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;

public abstract class CollectionUtils extends CollectionHelpers {
    public static int collectionSizeOrDefault(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
