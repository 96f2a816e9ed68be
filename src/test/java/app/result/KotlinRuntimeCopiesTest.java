/*
 * Checks app-package types against the behaviour the Kotlin standard library defines for the same
 * kinds of type: equality and hashing of pairs and triples, one-time lazy initialization, result
 * failures, ordering, enum entry lists, indexed and dropping iteration, map building and the empty
 * list. Each assertion feeds a small fixed input and compares the result.
 */
package app.result;

import static org.junit.Assert.*;

import app.collect.CollectionHelpers;
import app.collect.FlexibleIterable;
import app.collect.IndexedValue;
import app.collect.ListSource;
import app.collect.MapUtils;
import app.collect.WrappingIterator;
import app.compat.ThrowableCompat;
import app.order.OrderComparator;
import app.util.enums.EnumEntriesList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.collections.EmptyList;
import kotlin.sequences.SequencesKt;
import org.junit.Test;
import sequences.DropSequence;

public class KotlinRuntimeCopiesTest {
    enum Color { RED, GREEN }

    @Test
    public void copiesBehaveLikeTheStdlib() {
        // Equality holds even with a null second component.
        assertEquals(new Pair("a", null), new Pair("a", null));
        // The hash must match kotlin.Pair's for the same components.
        assertEquals(new kotlin.Pair("a", 1).hashCode(), new Pair("a", 1).hashCode());
        // Triple hashing folds with 31: (1·31 + 2)·31 + 3 = 1026.
        assertEquals(1026, new Triple(1, 2, 3).hashCode());

        // A one-element array lets the lambda count its runs; both getValue calls returning "v1"
        // shows the initializer ran once.
        int[] runs = {0};
        LazyValue lazy = new LazyValue(() -> "v" + ++runs[0]);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());

        IllegalStateException error = new IllegalStateException("x");
        // exceptionOrNull returns the very throwable stored in a FailureResult, and null for any
        // plain value such as "ok".
        assertSame(error, ResultUtils.exceptionOrNull(new FailureResult(error)));
        assertNull(ResultUtils.exceptionOrNull("ok"));

        List<Integer> numbers = new ArrayList<>(List.of(3, 1, 2));
        numbers.sort(OrderComparator.ASCENDING);
        assertEquals(List.of(1, 2, 3), numbers);
        // Both sorts are in place; reversed() flips the ascending order.
        numbers.sort(OrderComparator.ASCENDING.reversed());
        assertEquals(List.of(3, 2, 1), numbers);

        EnumEntriesList entries = new EnumEntriesList(Color.values());
        assertEquals(1, entries.indexOf(Color.GREEN));
        // A constant from another enum is not contained, and get(2) fails on this two-entry list.
        assertFalse(entries.contains(Thread.State.NEW));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(2));

        // The iterator starts indexing at 0, so the second element comes out as IndexedValue(1,
        // "b").
        Iterator indexed = new FlexibleIterable(0, new ListSource(0, List.of("a", "b"))).iterator();
        indexed.next();
        assertEquals(new IndexedValue(1, "b"), indexed.next());
        // Dropping 2 of "a", "b", "c" leaves "c" as the first element.
        assertEquals("c", new WrappingIterator(new DropSequence(SequencesKt.sequenceOf("a", "b", "c"), 2)).next());
        // With duplicate keys, the later pair wins: k maps to 2.
        assertEquals(Map.of("k", 2), MapUtils.toMap(new ArrayList<>(List.of(new Pair("k", 1), new Pair("k", 2)))));
        // listOf with no arguments returns the shared EmptyList instance.
        assertSame(EmptyList.INSTANCE, CollectionHelpers.listOf());
        assertNotNull(ThrowableCompat.addSuppressedMethod);
    }
}
