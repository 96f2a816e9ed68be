/*
 * Records a newly created complaint's ticket id, status and creation time as a fixed value with
 * field-wise equality and hashing.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class ComplaintCreated {
    public final int ticketId;
    public final String status;
    public final long createdAt;

    /**
     * Takes createdAt before status, unlike the field order; their different types keep a swapped
     * call from compiling.
     */
    public ComplaintCreated(int ticketId, long createdAt, String status) {
        this.ticketId = ticketId;
        this.status = status;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplaintCreated)) {
            return false;
        }
        ComplaintCreated that = (ComplaintCreated) obj;
        if (this.ticketId != that.ticketId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, that.status)) {
            return false;
        }
        return this.createdAt == that.createdAt;
    }

    @Override
    public final int hashCode() {
        // status goes through StringFormatter.hashString, seeded with the ticket id's hash times
        // 31; the createdAt hash is added last without a further multiply.
        int hash = StringFormatter.hashString(Integer.hashCode(this.ticketId) * 31, this.status, 31);
        return Long.hashCode(this.createdAt) + hash;
    }

    @Override
    public final String toString() {
        return "DsComplaintCreated(ticketId=" + this.ticketId + ", status=" + this.status + ", createdAt=" + this.createdAt + ")";
    }
}
