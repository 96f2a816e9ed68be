/*
 * Wraps a non-null Throwable as a failed result that ResultUtils.exceptionOrNull can tell apart
 * from ordinary values. Equality and hash come from the wrapped exception, which compares by
 * identity unless its class overrides equals.
 */
package app.result;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof FailureResult) && Intrinsics.areEqual(this.exception, ((FailureResult) obj).exception);
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
