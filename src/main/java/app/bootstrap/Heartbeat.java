/*
 * Captures one heartbeat reply: entitled and blocked flags, a remaining preview count and a lease
 * length in seconds, compared and hashed over all four.
 */
package app.bootstrap;

import app.util.StringFormatter;

public final class Heartbeat {
    public final boolean entitled;
    public final int previewRemaining;
    public final boolean blocked;
    public final int leaseSeconds;

    /**
     * Parameter order (previewRemaining, leaseSeconds, entitled, blocked) differs from field
     * order; the two ints can be swapped without a compile error, and so can the two booleans.
     */
    public Heartbeat(int previewRemaining, int leaseSeconds, boolean entitled, boolean blocked) {
        this.entitled = entitled;
        this.previewRemaining = previewRemaining;
        this.blocked = blocked;
        this.leaseSeconds = leaseSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Heartbeat)) {
            return false;
        }
        Heartbeat that = (Heartbeat) obj;
        if (this.entitled != that.entitled) {
            return false;
        }
        if (this.previewRemaining != that.previewRemaining) {
            return false;
        }
        if (this.blocked != that.blocked) {
            return false;
        }
        return this.leaseSeconds == that.leaseSeconds;
    }

    @Override
    public final int hashCode() {
        int hash = Boolean.hashCode(this.entitled) * 31;
        // previewRemaining and blocked are chained through StringFormatter helpers onto the scaled
        // entitled hash; leaseSeconds is added last without scaling.
        int blockedHash = StringFormatter.hashBoolean(StringFormatter.hashInt(this.previewRemaining, hash, 31), 31, this.blocked);
        return Integer.hashCode(this.leaseSeconds) + blockedHash;
    }

    @Override
    public final String toString() {
        return "DsHeartbeat(entitled=" + this.entitled + ", previewRemaining=" + this.previewRemaining + ", blocked=" + this.blocked + ", leaseSeconds=" + this.leaseSeconds + ")";
    }
}
