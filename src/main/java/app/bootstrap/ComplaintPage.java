/*
 * Bundles one complaint ticket with a page of its messages and a cursor for older ones.
 * messagesHasMore says whether more messages exist, and nextBeforeMessageId says where the next
 * fetch starts. Equality and hashing cover all four fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;
import java.util.ArrayList;

public final class ComplaintPage {
    public final ComplaintTicket ticket;
    /**
     * Compared with ArrayList.equals, so two pages are equal only when their messages match
     * element by element in the same order.
     */
    public final ArrayList<FeedbackMessage> messages;
    public final boolean messagesHasMore;
    /**
     * Nullable; null equals only null and hashes to 0.
     */
    public final Integer nextBeforeMessageId;

    public ComplaintPage(ComplaintTicket ticket, ArrayList messages, boolean messagesHasMore, Integer nextBeforeMessageId) {
        this.ticket = ticket;
        this.messages = messages;
        this.messagesHasMore = messagesHasMore;
        this.nextBeforeMessageId = nextBeforeMessageId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplaintPage)) {
            return false;
        }
        ComplaintPage that = (ComplaintPage) obj;
        // ticket is dereferenced directly here and in hashCode, so it must be non-null.
        if (!this.ticket.equals(that.ticket)) {
            return false;
        }
        if (!this.messages.equals(that.messages)) {
            return false;
        }
        if (this.messagesHasMore != that.messagesHasMore) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nextBeforeMessageId, that.nextBeforeMessageId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = this.ticket.hashCode() * 31;
        // Adds the message list's hash to the scaled ticket hash, multiplies by 31, then folds in
        // messagesHasMore through StringFormatter.hashBoolean.
        int withMessages = StringFormatter.hashBoolean((this.messages.hashCode() + hash) * 31, 31, this.messagesHasMore);
        Integer next = this.nextBeforeMessageId;
        return withMessages + (next == null ? 0 : next.hashCode());
    }

    @Override
    public final String toString() {
        return "DsComplaintDetail(ticket=" + this.ticket + ", messages=" + this.messages + ", messagesHasMore=" + this.messagesHasMore + ", nextBeforeMessageId=" + this.nextBeforeMessageId + ")";
    }
}
