/*
 * Keyed collection of context elements. Elements can be looked up or removed by key, merged with
 * another context through plus, and folded over with an accumulator.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext coroutineContext);

    Object fold(Object initial, Function2 operation);

    Element get(Key key);
}
