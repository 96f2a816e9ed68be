/*
 * Represents one message in a complaint conversation: sender, text, optional screenshot, creation
 * time and optional message id. It is compared and hashed over all five fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class FeedbackMessage {
    public final String sender;
    public final String content;
    /**
     * Nullable; hashCode uses 0 for a missing screenshot.
     */
    public final String screenshot;
    public final long createdAt;
    /**
     * Nullable, so a message can exist without an id; two id-less messages with the same other
     * fields compare equal.
     */
    public final Integer messageId;

    public FeedbackMessage(String sender, String content, String screenshot, long createdAt, Integer messageId) {
        this.sender = sender;
        this.content = content;
        this.screenshot = screenshot;
        this.createdAt = createdAt;
        this.messageId = messageId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedbackMessage)) {
            return false;
        }
        FeedbackMessage that = (FeedbackMessage) obj;
        if (!Intrinsics.areEqual(this.sender, that.sender)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, that.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.screenshot, that.screenshot)) {
            return false;
        }
        if (this.createdAt != that.createdAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.messageId, that.messageId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // sender is dereferenced directly, so it must be non-null to hash; content is passed to
        // StringFormatter.hashString with the sender part already multiplied by 31.
        int hash = StringFormatter.hashString(this.sender.hashCode() * 31, this.content, 31);
        String screenshot = this.screenshot;
        int screenshotHash = (hash + (screenshot == null ? 0 : screenshot.hashCode())) * 31;
        // Long.hashCode XORs the high and low 32 bits; for example, a createdAt of 4294967297
        // (2^32+1) hashes to 1^1 = 0.
        int createdHash = (Long.hashCode(this.createdAt) + screenshotHash) * 31;
        Integer id = this.messageId;
        return createdHash + (id != null ? id.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints under the label DsComplaintMessage rather than the class name.
        return "DsComplaintMessage(sender=" + this.sender + ", content=" + this.content + ", screenshot=" + this.screenshot + ", createdAt=" + this.createdAt + ", messageId=" + this.messageId + ")";
    }
}
