/*
 * Pairs the message produced by a complaint reply with the ticket status reported alongside it.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;

public final class ComplaintReply {
    public final FeedbackMessage message;
    public final String ticketStatus;

    public ComplaintReply(FeedbackMessage message, String ticketStatus) {
        this.message = message;
        this.ticketStatus = ticketStatus;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplaintReply)) {
            return false;
        }
        ComplaintReply that = (ComplaintReply) obj;
        // equals compares both fields null-safely, but hashCode calls hashCode on each one
        // directly, so both must be non-null before a reply is hashed or used as a hash key.
        if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ticketStatus, that.ticketStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = this.message.hashCode() * 31;
        // The result is the message hash times 31 plus the status hash; for example, hashes 2 and
        // 5 give 2*31+5 = 67.
        return this.ticketStatus.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DsComplaintReply(message=" + this.message + ", ticketStatus=" + this.ticketStatus + ")";
    }
}
