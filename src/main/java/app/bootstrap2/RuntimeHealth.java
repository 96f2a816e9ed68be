package app.bootstrap2;

import app.util.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Snapshot of runtime health; httpPort is meaningful when the state is READY.
 */
public final class RuntimeHealth {
    public final ConnectionState connection;
    public final int httpPort;
    public final String errorCode;

    public RuntimeHealth(ConnectionState connectionState, int i, String str, int i2) {
        // Bit 2 of i2 defaults the port to 0 and bit 4 defaults errorCode to null; 2 keeps the
        // error, 4 keeps the port.
        i = (i2 & 2) != 0 ? 0 : i;
        str = (i2 & 4) != 0 ? null : str;
        this.connection = connectionState;
        this.httpPort = i;
        this.errorCode = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeHealth)) {
            return false;
        }
        RuntimeHealth runtimeHealth = (RuntimeHealth) obj;
        return this.connection == runtimeHealth.connection && this.httpPort == runtimeHealth.httpPort && Intrinsics.areEqual(this.errorCode, runtimeHealth.errorCode);
    }

    public final int hashCode() {
        int iMixInt = StringFormatter.hashInt(this.httpPort, this.connection.hashCode() * 31, 31);
        String str = this.errorCode;
        return iMixInt + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("DsRuntimeHealth(connection=").append(this.connection).append(", httpPort=").append(this.httpPort).append(", errorCode="), this.errorCode, ")");
    }
}
