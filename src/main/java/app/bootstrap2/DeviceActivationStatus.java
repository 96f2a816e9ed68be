package app.bootstrap2;

import app.bootstrap.ActivationReward;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value record of a device activation check; waitSeconds is meaningful mainly while waiting.
 */
public final class DeviceActivationStatus {
    public final ActivationPhase phase;
    public final long waitSeconds;
    public final ActivationReward inviterRewardAudit;
    public final String errorCode;

    public DeviceActivationStatus(ActivationPhase activationPhase, long j, ActivationReward clientConfig, String str, int i) {
        // Bit mask i marks defaulted arguments: 2 zeroes waitSeconds, 4 nulls the audit, 8 nulls
        // errorCode. For example i = 14 keeps only the phase.
        j = (i & 2) != 0 ? 0L : j;
        clientConfig = (i & 4) != 0 ? null : clientConfig;
        str = (i & 8) != 0 ? null : str;
        this.phase = activationPhase;
        this.waitSeconds = j;
        this.inviterRewardAudit = clientConfig;
        this.errorCode = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceActivationStatus)) {
            return false;
        }
        DeviceActivationStatus deviceActivationStatus = (DeviceActivationStatus) obj;
        return this.phase == deviceActivationStatus.phase && this.waitSeconds == deviceActivationStatus.waitSeconds && Intrinsics.areEqual(this.inviterRewardAudit, deviceActivationStatus.inviterRewardAudit) && Intrinsics.areEqual(this.errorCode, deviceActivationStatus.errorCode);
    }

    public final int hashCode() {
        int iHashCode = ((this.phase.hashCode() * 31) + Long.hashCode(this.waitSeconds)) * 31;
        ActivationReward clientConfig = this.inviterRewardAudit;
        int iHashCode2 = (iHashCode + (clientConfig == null ? 0 : clientConfig.hashCode())) * 31;
        String str = this.errorCode;
        return iHashCode2 + (str != null ? str.hashCode() : 0);
    }

    public final String toString() {
        return "DsDeviceActivationStatus(phase=" + this.phase + ", waitSeconds=" + this.waitSeconds + ", inviterRewardAudit=" + this.inviterRewardAudit + ", errorCode=" + this.errorCode + ")";
    }
}
