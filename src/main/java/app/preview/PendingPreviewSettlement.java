/*
 * Immutable value record describing one preview session that still awaits settlement: the account,
 * the video, the session, whether it was playing, the position in seconds and a creation timestamp
 * in milliseconds. PendingSettlementStore.loadPending builds it from stored preferences. Equality,
 * hashing and the string form cover all six fields.
 */
package app.preview;

import java.util.Objects;

public final class PendingPreviewSettlement {
    public final String accountId;
    public final int videoId;
    public final String sessionId;
    public final boolean wasPlaying;
    public final int positionSeconds;
    public final long createdAtMillis;

    public PendingPreviewSettlement(String accountId, int videoId, String sessionId, boolean wasPlaying, int positionSeconds, long createdAtMillis) {
        this.accountId = accountId;
        this.videoId = videoId;
        this.sessionId = sessionId;
        this.wasPlaying = wasPlaying;
        this.positionSeconds = positionSeconds;
        this.createdAtMillis = createdAtMillis;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PendingPreviewSettlement)) {
            return false;
        }
        PendingPreviewSettlement other = (PendingPreviewSettlement)object;
        // Strings are compared null-tolerantly with Objects.equals, and primitives are compared
        // with ==. Two settlements are equal only when every field matches, including
        // createdAtMillis.
        return Objects.equals(this.accountId, other.accountId) && this.videoId == other.videoId && Objects.equals(this.sessionId, other.sessionId) && this.wasPlaying == other.wasPlaying && this.positionSeconds == other.positionSeconds && this.createdAtMillis == other.createdAtMillis;
    }

    @Override
    public final int hashCode() {
        // The hash calls hashCode on accountId and sessionId directly, so both must be non-null.
        // loadPending meets this by substituting an empty string for a missing value and then
        // rejecting blank ids.
        int result = this.accountId.hashCode();
        result = result * 31 + this.videoId;
        result = result * 31 + this.sessionId.hashCode();
        result = result * 31 + Boolean.hashCode(this.wasPlaying);
        result = result * 31 + this.positionSeconds;
        result = result * 31 + Long.hashCode(this.createdAtMillis);
        return result;
    }

    @Override
    public final String toString() {
        return "PendingPreviewSettlement(accountId=" + this.accountId + ", videoId=" + this.videoId + ", sessionId=" + this.sessionId + ", wasPlaying=" + this.wasPlaying + ", positionSeconds=" + this.positionSeconds + ", createdAtMillis=" + this.createdAtMillis + ")";
    }
}
