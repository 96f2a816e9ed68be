/*
 * Immutable pair of a remaining budget in milliseconds and a flag for whether playback should
 * resume. Equality, hashing and the string form all use both fields.
 */
package app.preview;

public final class PreviewLeaseRenewal {
    public final long remainingMillis;
    public final boolean resumePlayback;

    public PreviewLeaseRenewal(long remainingMillis, boolean resumePlayback) {
        this.remainingMillis = remainingMillis;
        this.resumePlayback = resumePlayback;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PreviewLeaseRenewal)) {
            return false;
        }
        PreviewLeaseRenewal other = (PreviewLeaseRenewal)object;
        return this.remainingMillis == other.remainingMillis && this.resumePlayback == other.resumePlayback;
    }

    @Override
    public final int hashCode() {
        // The hash combines both fields with the usual multiplier of 31, matching equals, so equal
        // renewals hash alike.
        int result = Long.hashCode(this.remainingMillis);
        result = result * 31 + Boolean.hashCode(this.resumePlayback);
        return result;
    }

    @Override
    public final String toString() {
        return "PreviewLeaseRenewal(remainingMillis=" + this.remainingMillis + ", resumePlayback=" + this.resumePlayback + ")";
    }
}
