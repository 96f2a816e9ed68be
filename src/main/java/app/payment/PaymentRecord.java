/*
 * Immutable value holding a pending purchase's account, session, video and expiry, which FileStore
 * writes out and reads back; equals compares all four fields and hashCode mixes the same four.
 */
package app.payment;

import helpers.StringFormatter;

import java.util.Objects;

public final class PaymentRecord {
    public final String accountId;

    public final long expiresAt;

    public final String sessionId;

    public final int videoId;

    public PaymentRecord(String accountId, String sessionId, int videoId, long expiresAt) {
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.videoId = videoId;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentRecord)) {
            return false;
        }
        PaymentRecord paymentRecord = (PaymentRecord) obj;
        return Objects.equals(this.accountId, paymentRecord.accountId) && Objects.equals(this.sessionId, paymentRecord.sessionId) && this.videoId == paymentRecord.videoId && this.expiresAt == paymentRecord.expiresAt;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.expiresAt) + StringFormatter.hashWithInt(this.videoId, StringFormatter.hashWithString(this.accountId.hashCode() * 31, this.sessionId, 31), 31);
    }

    @Override
    public final String toString() {
        // The printed name is PendingPurchaseRecord rather than the class name, and every field,
        // including the account and session ids, appears in the text.
        return "PendingPurchaseRecord(accountId=" + this.accountId + ", sessionId=" + this.sessionId + ", videoId=" + this.videoId + ", expiresAt=" + this.expiresAt + ")";
    }
}
