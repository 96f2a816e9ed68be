package app.collect;

import app.result.Pair;
import helpers.MapsJvmPart;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

public abstract class MapUtils extends MapsJvmPart {
    // Initial capacity that holds the given number of entries at a load factor of 0.75.
    public static int builderCapacity(int size) {
        if (size >= 0) {
            // Small sizes get size + 1. For example, 2 gives 3.
            if (size < 3) {
                return size + 1;
            }
            // At 2^30 or more the capacity is capped at Integer.MAX_VALUE.
            if (size < 1073741824) {
                // For example, 12 gives (int)(12 / 0.75 + 1) = 17.
                return (int) ((((float) size) / 0.75f) + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
        // A negative size is returned unchanged.
        return size;
    }

    /**
     * Every element must be a Pair. An empty list yields the shared EmptyMap, one pair yields a
     * singleton map, and more pairs yield a LinkedHashMap in insertion order.
     */
    public static Map toMap(ArrayList arrayList) {
        Map emptyMap = MapsKt.emptyMap();
        int size = arrayList.size();
        if (size == 0) {
            return emptyMap;
        }
        if (size != 1) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(builderCapacity(arrayList.size()));
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                // A repeated key keeps the last value but stays at its first position.
                linkedHashMap.put(pair.first, pair.second);
            }
            return linkedHashMap;
        }
        Pair pair = (Pair) arrayList.get(0);
        Intrinsics.checkNotNullParameter(pair, "pair");
        // The singleton map cannot be modified, unlike the LinkedHashMap built for larger lists.
        Map singletonMap = Collections.singletonMap(pair.first, pair.second);
        Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(...)");
        return singletonMap;
    }
}
