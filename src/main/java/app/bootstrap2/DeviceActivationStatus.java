/*
 * Describes a device's activation status as four fields: its phase, a wait in seconds, an optional
 * inviter reward audit and an optional error code. Instances compare by value over all four
 * fields.
 */
package app.bootstrap2;

import app.bootstrap.ActivationReward;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceActivationStatus {
    public final ActivationPhase phase;
    public final long waitSeconds;
    public final ActivationReward inviterRewardAudit;
    public final String errorCode;

    public DeviceActivationStatus(ActivationPhase phase, long waitSeconds, ActivationReward reward, String errorCode, int defaultsMask) {
        // Bits of defaultsMask mark defaulted arguments: 2 zeroes waitSeconds, 4 nulls the audit, 8 nulls
        // errorCode. For example defaultsMask = 14 keeps only the phase.
        waitSeconds = (defaultsMask & 2) != 0 ? 0L : waitSeconds;
        reward = (defaultsMask & 4) != 0 ? null : reward;
        errorCode = (defaultsMask & 8) != 0 ? null : errorCode;
        this.phase = phase;
        this.waitSeconds = waitSeconds;
        this.inviterRewardAudit = reward;
        this.errorCode = errorCode;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceActivationStatus)) {
            return false;
        }
        DeviceActivationStatus other = (DeviceActivationStatus) obj;
        // phase is compared with ==, which is enough for enum constants. The nullable fields go
        // through areEqual, so two nulls count as equal.
        return this.phase == other.phase && this.waitSeconds == other.waitSeconds && Intrinsics.areEqual(this.inviterRewardAudit, other.inviterRewardAudit) && Intrinsics.areEqual(this.errorCode, other.errorCode);
    }

    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, using 0 for a null audit or a
        // null error code.
        int hash = ((this.phase.hashCode() * 31) + Long.hashCode(this.waitSeconds)) * 31;
        ActivationReward reward = this.inviterRewardAudit;
        int hash2 = (hash + (reward == null ? 0 : reward.hashCode())) * 31;
        String errorCode = this.errorCode;
        return hash2 + (errorCode != null ? errorCode.hashCode() : 0);
    }

    public final String toString() {
        // The printed name is DsDeviceActivationStatus, which differs from the class name.
        return "DsDeviceActivationStatus(phase=" + this.phase + ", waitSeconds=" + this.waitSeconds + ", inviterRewardAudit=" + this.inviterRewardAudit + ", errorCode=" + this.errorCode + ")";
    }
}
