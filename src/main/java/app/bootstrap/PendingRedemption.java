/*
 * Holds one point-redemption attempt saved on the device. It records the identity being redeemed,
 * the idempotency key sent with it, and its creation and expiry times in seconds.
 * PendingRedemptionStore creates and removes these records, and PendingRedemptionCodec checks and
 * parses them. The constructor itself rejects only a null key.
 */
package app.bootstrap;

import app.util.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class PendingRedemption {
    public final PointRedemptionIdentity identity;
    public final String idempotencyKey;
    public final long createdAt;
    public final long expiresAt;

    public PendingRedemption(PointRedemptionIdentity identity, String idempotencyKey, long createdAt, long expiresAt) {
        Intrinsics.checkNotNullParameter(idempotencyKey, "idempotencyKey");
        this.identity = identity;
        this.idempotencyKey = idempotencyKey;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    /**
     * Value equality over all four fields. The identity comparison goes through
     * PointRedemptionIdentity.equals.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingRedemption)) {
            return false;
        }
        PendingRedemption pendingRedemption = (PendingRedemption) obj;
        if (!Intrinsics.areEqual(this.identity, pendingRedemption.identity) || !Intrinsics.areEqual(this.idempotencyKey, pendingRedemption.idempotencyKey) || this.createdAt != pendingRedemption.createdAt || this.expiresAt != pendingRedemption.expiresAt) {
            return false;
        }
        return true;
    }

    /**
     * Folds identity, key, createdAt and expiresAt in that order with multiplier 31, matching the
     * fields that equals compares. A field added to one of the two methods must be added to the
     * other.
     */
    public final int hashCode() {
        int hash = StringFormatter.hashString(this.identity.hashCode() * 31, this.idempotencyKey, 31);
        long created = this.createdAt;
        long expires = this.expiresAt;
        return Long.hashCode(expires) + ((Long.hashCode(created) + hash) * 31);
    }

    public final String toString() {
        // Printed under the label PendingPointRedemption, not the class name.
        StringBuilder sb = new StringBuilder("PendingPointRedemption(identity=");
        sb.append(this.identity);
        sb.append(", idempotencyKey=");
        sb.append(this.idempotencyKey);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
