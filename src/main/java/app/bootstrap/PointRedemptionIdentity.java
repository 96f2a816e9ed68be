/*
 * Identifies what a point redemption is for: the account, the redemption type, an optional video
 * id and the cost the caller expects to pay. Value equality over all four fields lets
 * PendingRedemptionStore confirm that a stored record belongs to the requested identity. The
 * constructor rejects only a null account id or type; the content rules are in
 * PendingRedemptionCodec.validateIdentity.
 */
package app.bootstrap;

import app.util.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class PointRedemptionIdentity {
    public final String accountId;
    public final String type;
    /**
     * Null when no video is involved; the codec writes it as an empty line.
     */
    public final Integer videoId;
    public final int expectedCost;

    public PointRedemptionIdentity(String accountId, String type, Integer videoId, int expectedCost) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(type, "type");
        this.accountId = accountId;
        this.type = type;
        this.videoId = videoId;
        this.expectedCost = expectedCost;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PointRedemptionIdentity)) {
            return false;
        }
        PointRedemptionIdentity pointRedemptionIdentity = (PointRedemptionIdentity) obj;
        // Video ids are compared null-safely, so two identities that both lack a video id are
        // equal when the other fields match.
        if (!Intrinsics.areEqual(this.accountId, pointRedemptionIdentity.accountId) || !Intrinsics.areEqual(this.type, pointRedemptionIdentity.type) || !Intrinsics.areEqual(this.videoId, pointRedemptionIdentity.videoId) || this.expectedCost != pointRedemptionIdentity.expectedCost) {
            return false;
        }
        return true;
    }

    /**
     * A null video id contributes 0. The fields are folded in the same order that equals checks
     * them.
     */
    public final int hashCode() {
        int hash = StringFormatter.hashString(this.accountId.hashCode() * 31, this.type, 31);
        Integer videoId = this.videoId;
        return Integer.hashCode(this.expectedCost) + ((hash + (videoId == null ? 0 : videoId.hashCode())) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PointRedemptionIdentity(accountId=");
        sb.append(this.accountId);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", videoId=");
        sb.append(this.videoId);
        sb.append(", expectedCost=");
        sb.append(this.expectedCost);
        sb.append(")");
        return sb.toString();
    }
}
