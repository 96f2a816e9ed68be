/*
 * Thrown when a rotated installation token cannot be saved, leaving the stored credential stale.
 */
package app.bootstrap;

import java.io.IOException;

public final class CredentialSaveException extends IOException {
    public CredentialSaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
