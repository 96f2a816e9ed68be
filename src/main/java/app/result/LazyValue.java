/*
 * Computes a value on the first getValue call and caches it with double-checked locking. A
 * volatile read returns a cached value without locking; only while the UNINITIALIZED_VALUE marker
 * remains does a thread lock, re-check and run the initializer.
 */
package app.result;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class LazyValue implements Serializable {
    public volatile Object _value;
    public Function0 initializer;
    public final Object lock;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Function0 initializer;
        Object value = this._value;
        UNINITIALIZED_VALUE uninitializedValue = UNINITIALIZED_VALUE.INSTANCE;
        if (value != uninitializedValue) {
            return value;
        }
        synchronized (this.lock) {
            value = this._value;
            if (value == uninitializedValue) {
                initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                // If the initializer throws, the marker and the initializer stay, so a later call
                // retries.
                value = initializer.invoke();
                this._value = value;
                // Releases whatever the initializer captured; it is never needed again.
                this.initializer = null;
            }
        }
        return value;
    }

    public final String toString() {
        // Reads the field first, so printing never triggers the initializer.
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
