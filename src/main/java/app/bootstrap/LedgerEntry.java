/*
 * Records one ledger entry: an int delta, a type string, a video id, a note and a creation time,
 * with equality and hashing over all five fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class LedgerEntry {
    public final int delta;
    public final String type;
    /**
     * A primitive int, unlike the nullable video ids in other types here, so every entry carries
     * some value, possibly 0.
     */
    public final int videoId;
    public final String note;
    public final long createdAt;

    /**
     * Parameters follow field order; delta and videoId are both ints, so swapping them still
     * compiles.
     */
    public LedgerEntry(int delta, String type, int videoId, String note, long createdAt) {
        this.delta = delta;
        this.type = type;
        this.videoId = videoId;
        this.note = note;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LedgerEntry)) {
            return false;
        }
        LedgerEntry that = (LedgerEntry) obj;
        if (this.delta != that.delta) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, that.type)) {
            return false;
        }
        if (this.videoId != that.videoId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, that.note)) {
            return false;
        }
        return this.createdAt == that.createdAt;
    }

    @Override
    public final int hashCode() {
        // type and note are both folded through StringFormatter.hashString, with videoId chained
        // between them through hashInt; the Long.hashCode of createdAt is added last without
        // scaling.
        int typeHash = StringFormatter.hashString(Integer.hashCode(this.delta) * 31, this.type, 31);
        int noteHash = StringFormatter.hashString(StringFormatter.hashInt(this.videoId, typeHash, 31), this.note, 31);
        return Long.hashCode(this.createdAt) + noteHash;
    }

    @Override
    public final String toString() {
        return "DsLedgerEntry(delta=" + this.delta + ", type=" + this.type + ", videoId=" + this.videoId + ", note=" + this.note + ", createdAt=" + this.createdAt + ")";
    }
}
