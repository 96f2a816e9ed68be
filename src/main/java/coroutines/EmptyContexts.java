/*
 * Singleton empty context. It holds no elements, so each operation returns either its input or
 * this instance: plus returns its argument, fold returns the initial value, minusKey returns this,
 * and get returns null.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyContexts implements CoroutineContext, Serializable {

    public static final EmptyContexts INSTANCE = new EmptyContexts();

    @Override // coroutines.CoroutineContext
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // The empty context is the identity for plus, so the other context is returned as it is.
        return coroutineContext;
    }

    @Override // coroutines.CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        // There are no elements, so the operation is never called.
        return initial;
    }

    @Override // coroutines.CoroutineContext
    public final CoroutineContext minusKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // A constant is enough because only this one instance exists.
        return 0;
    }

    @Override // coroutines.CoroutineContext
    public final Element get(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    // Deserializing gives back the one INSTANCE, which the identity checks expect.
    private Object readResolve() {
        return INSTANCE;
    }
}
