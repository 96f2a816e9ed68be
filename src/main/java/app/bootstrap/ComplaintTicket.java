/*
 * Summarizes one complaint ticket: id, reason, status, an optional linked video and its title, an
 * optional session id, an unread flag, a creation time and an optional update time. equals checks
 * all nine fields in declaration order, and hashCode folds the same nine, so equal tickets hash
 * alike. ComplaintPage holds one ticket and TicketPage holds a list of them, so both of their
 * equality checks rely on this one.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class ComplaintTicket {
    public final int ticketId;
    public final String reason;
    public final String status;
    /**
     * videoId, videoTitle and sessionId may each be null on their own; nothing here ties a title
     * to the presence of a video id.
     */
    public final Integer videoId;
    public final String videoTitle;
    public final String sessionId;
    public final boolean unread;
    public final long createdAt;
    /**
     * Nullable, unlike the primitive createdAt, so a missing update time is kept apart from 0.
     */
    public final Long updatedAt;

    /**
     * Takes nine positional parameters in field order; videoTitle and sessionId are both Strings,
     * so swapping them still compiles.
     */
    public ComplaintTicket(int ticketId, String reason, String status, Integer videoId, String videoTitle, String sessionId, boolean unread, long createdAt, Long updatedAt) {
        this.ticketId = ticketId;
        this.reason = reason;
        this.status = status;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.sessionId = sessionId;
        this.unread = unread;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplaintTicket)) {
            return false;
        }
        ComplaintTicket that = (ComplaintTicket) obj;
        if (this.ticketId != that.ticketId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, that.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, that.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.videoId, that.videoId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.videoTitle, that.videoTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sessionId, that.sessionId)) {
            return false;
        }
        if (this.unread != that.unread) {
            return false;
        }
        if (this.createdAt != that.createdAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.updatedAt, that.updatedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // reason and status are folded in through StringFormatter.hashString; the nullable fields
        // after them are handled inline, with 0 for null before each multiply by 31.
        int hash = StringFormatter.hashString(StringFormatter.hashString(Integer.hashCode(this.ticketId) * 31, this.reason, 31), this.status, 31);
        Integer video = this.videoId;
        int videoHash = (hash + (video == null ? 0 : video.hashCode())) * 31;
        String title = this.videoTitle;
        int titleHash = (videoHash + (title == null ? 0 : title.hashCode())) * 31;
        String session = this.sessionId;
        // unread enters through StringFormatter.hashBoolean once the session id part has been
        // added and scaled by 31.
        int unreadHash = StringFormatter.hashBoolean((titleHash + (session == null ? 0 : session.hashCode())) * 31, 31, this.unread);
        int createdHash = (Long.hashCode(this.createdAt) + unreadHash) * 31;
        Long updated = this.updatedAt;
        // updatedAt is added last without a trailing multiply, so a null and 0L hash the same
        // here, though equals still tells them apart.
        return createdHash + (updated != null ? updated.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "DsComplaintSummary(ticketId=" + this.ticketId + ", reason=" + this.reason + ", status=" + this.status + ", videoId=" + this.videoId + ", videoTitle=" + this.videoTitle + ", sessionId=" + this.sessionId + ", unread=" + this.unread + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + ")";
    }
}
