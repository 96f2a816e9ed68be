/*
 * An IOException that carries a message and the underlying cause of an update failure.
 */
package app.update;

import java.io.IOException;

public final class UpdateException extends IOException {
    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
