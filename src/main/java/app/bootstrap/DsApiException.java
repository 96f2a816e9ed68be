/*
 * An IOException subtype carrying a numeric code, an error code string, a message and retry hints.
 * Callers can catch it with other I/O failures yet still branch on those fields.
 */
package app.bootstrap;

import java.io.IOException;

/** DS 返回的错误。 */

public final class DsApiException extends IOException {

    public final int code;

    public final String errorCode;
    public final String message;

    public final boolean retryable;

    /**
     * Nullable; null means the error gave no retry delay.
     */
    public final Long retryAfter;


    public DsApiException (

        final int code,
        final String errorCode,
        final String message,
        final boolean retryable,
        final Long retryAfter
    ) {

        super(message);

        this.code = code;
        this.errorCode = errorCode;
        this.message = message;
        this.retryable = retryable;
        this.retryAfter = retryAfter;

    }


    @Override

    public String getMessage () {

        // Returns the stored field, which holds the same text that was passed to the superclass
        // constructor.
        return this.message;

    }

}
