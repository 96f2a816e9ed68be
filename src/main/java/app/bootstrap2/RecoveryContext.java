/*
 * Keeps what a later re-registration needs: the ordered API bases to try, the device id and the
 * trusted probe hosts. Instances compare by value.
 */
package app.bootstrap2;

import app.util.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Set;

public final class RecoveryContext {
    public final List apiBases;
    public final String deviceId;
    public final Set trustedProbeHosts;

    public RecoveryContext(List apiBases, String deviceId, Set trustedProbeHosts) {
        // apiBases is not checked here, yet hashCode and re-registration hash or iterate it, so it
        // must be non-null as well.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(trustedProbeHosts, "trustedProbeHosts");
        this.apiBases = apiBases;
        this.deviceId = deviceId;
        this.trustedProbeHosts = trustedProbeHosts;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryContext)) {
            return false;
        }
        RecoveryContext other = (RecoveryContext) obj;
        return Intrinsics.areEqual(this.apiBases, other.apiBases) && Intrinsics.areEqual(this.deviceId, other.deviceId) && Intrinsics.areEqual(this.trustedProbeHosts, other.trustedProbeHosts);
    }

    public final int hashCode() {
        return this.trustedProbeHosts.hashCode() + StringFormatter.hashString(this.apiBases.hashCode() * 31, this.deviceId, 31);
    }

    public final String toString() {
        // Prints as InstallationRecoveryContext rather than the class name.
        return "InstallationRecoveryContext(apiBases=" + this.apiBases + ", deviceId=" + this.deviceId + ", trustedProbeHosts=" + this.trustedProbeHosts + ")";
    }
}
