/*
 * Immutable result of one PreviewLease.evaluate call. It carries the budget left, the milliseconds
 * charged on that tick, whether to request renewal and whether playback must pause. Equality and
 * hashing cover all four fields.
 */
package app.preview;

public final class PreviewLeaseDecision {
    public final long remainingMillis;
    public final long consumedMillis;
    /**
     * True only for an unpurchased lease with 2000 ms or less left, and only while playing, ended
     * or exhausted with no renewal already pending.
     */
    public final boolean shouldRenew;
    /**
     * True exactly when an unpurchased lease has no time left. Purchased leases always report
     * false.
     */
    public final boolean mustPause;

    public PreviewLeaseDecision(long remainingMillis, long consumedMillis, boolean shouldRenew, boolean mustPause) {
        this.remainingMillis = remainingMillis;
        this.consumedMillis = consumedMillis;
        this.shouldRenew = shouldRenew;
        this.mustPause = mustPause;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PreviewLeaseDecision)) {
            return false;
        }
        PreviewLeaseDecision other = (PreviewLeaseDecision)object;
        return this.remainingMillis == other.remainingMillis && this.consumedMillis == other.consumedMillis && this.shouldRenew == other.shouldRenew && this.mustPause == other.mustPause;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.remainingMillis);
        result = result * 31 + Long.hashCode(this.consumedMillis);
        result = result * 31 + Boolean.hashCode(this.shouldRenew);
        result = result * 31 + Boolean.hashCode(this.mustPause);
        return result;
    }

    @Override
    public final String toString() {
        return "PreviewLeaseDecision(remainingMillis=" + this.remainingMillis + ", consumedMillis=" + this.consumedMillis + ", shouldRenew=" + this.shouldRenew + ", mustPause=" + this.mustPause + ")";
    }
}
