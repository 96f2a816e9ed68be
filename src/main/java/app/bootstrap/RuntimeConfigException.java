package app.bootstrap;

import java.io.IOException;

/**
 * Checked IOException subtype that carries a message and its cause.
 */
public final class RuntimeConfigException extends IOException {
    public RuntimeConfigException(String str, Throwable th) {
        super(str, th);
    }
}
