/*
 * A snapshot of the runtime connection published on ConnectionManager's state flow. It holds a
 * connection state, the proxy HTTP port when one is known, and an error code when there is a
 * failure.
 */
package app.bootstrap2;

import app.util.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class RuntimeHealth {
    public final ConnectionState connection;
    public final int httpPort;
    public final String errorCode;

    public RuntimeHealth(ConnectionState connection, int httpPort, String errorCode, int defaultsMask) {
        // Bit 2 of defaultsMask defaults the port to 0 and bit 4 defaults errorCode to null; 2 keeps the
        // error, 4 keeps the port.
        httpPort = (defaultsMask & 2) != 0 ? 0 : httpPort;
        errorCode = (defaultsMask & 4) != 0 ? null : errorCode;
        this.connection = connection;
        this.httpPort = httpPort;
        this.errorCode = errorCode;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeHealth)) {
            return false;
        }
        RuntimeHealth other = (RuntimeHealth) obj;
        // Equality covers all three fields, and a null errorCode matches only another null.
        return this.connection == other.connection && this.httpPort == other.httpPort && Intrinsics.areEqual(this.errorCode, other.errorCode);
    }

    public final int hashCode() {
        int hash = StringFormatter.hashInt(this.httpPort, this.connection.hashCode() * 31, 31);
        String errorCode = this.errorCode;
        return hash + (errorCode == null ? 0 : errorCode.hashCode());
    }

    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("DsRuntimeHealth(connection=").append(this.connection).append(", httpPort=").append(this.httpPort).append(", errorCode="), this.errorCode, ")");
    }
}
