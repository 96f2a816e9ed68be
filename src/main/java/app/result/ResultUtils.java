/*
 * Returns the exception inside a FailureResult, or null for any other value, including null.
 */
package app.result;

import java.io.Serializable;

public abstract class ResultUtils implements Serializable {
    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof FailureResult) {
            return ((FailureResult) result).exception;
        }
        return null;
    }
}
