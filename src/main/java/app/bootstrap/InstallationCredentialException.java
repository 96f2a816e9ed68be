/*
 * Unchecked state error raised by the installation credential store, optionally wrapping the
 * underlying cause.
 */
package app.bootstrap;

public final class InstallationCredentialException extends IllegalStateException {

    public InstallationCredentialException (final String message, final Throwable cause) {

        super(message, cause);

    }

}
