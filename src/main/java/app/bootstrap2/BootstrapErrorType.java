/*
 * Classifies bootstrap failures by kind, each kind carrying a fixed string code that is used when
 * error codes are built.
 */
package app.bootstrap2;

public enum BootstrapErrorType {
    AUTHENTICATION("AUTH_REJECTED"),
    CLIENT_REJECTED("CLIENT_REJECTED"),
    SERVER_UNAVAILABLE("SERVER_UNAVAILABLE"),
    TRANSPORT("TRANSPORT"),
    INVALID_RESPONSE("INVALID_RESPONSE"),
    UNEXPECTED("UNEXPECTED");

    /**
     * Appended to a fixed prefix by PhysicalBootstrapException to form its error code.
     */
    public final String code;

    BootstrapErrorType(String code) {
        this.code = code;
    }
}
