/*
 * Immutable value object describing an account's state. It covers identity, masked phone and
 * verification, points, access expiry and package, web-code link, owned video count, registration
 * bonus and installation details, plus three boolean outcome flags. The constructor sets all
 * eighteen fields once without checks. equals compares them in declaration order. hashCode folds
 * them in the same order with the multiply-by-31 scheme, so the two stay consistent.
 */
package app.bootstrap;

import java.util.Objects;

public final class DsAccountUpdate {

    /**
     * Must be non-null for hashing, because hashCode dereferences it directly, though equals would
     * accept null through Objects.equals.
     */
    public final String accountId;

    /**
     * Same non-null requirement for hashing as accountId.
     */
    public final String userNo;
    /**
     * May be null: hashCode maps null to 0 and equals compares it with Objects.equals.
     */
    public final String phoneMasked;
    public final boolean registered;
    public final boolean phoneVerified;
    /**
     * Plain int with no range check; negative values are stored as given.
     */
    public final int points;

    /**
     * Boxed so it can be null. It is compared with Objects.equals, so two Long objects with the
     * same value match even when they are different instances. A null value hashes to 0.
     */
    public final Long accessUntil;
    /**
     * Nullable; hashCode treats null as 0.
     */
    public final String accessPackageName;

    public final boolean accessPermanent;
    /**
     * Nullable; hashCode treats null as 0.
     */
    public final String accessSource;
    public final boolean webCodeLinked;
    /**
     * Stored as given; no link to the other counts is enforced here.
     */
    public final int ownedVideoCount;

    public final int registrationBonus;
    public final boolean bonusAppliedToVideo;

    /**
     * Must be non-null for hashing, like accountId and userNo.
     */
    public final String installationId;

    public final boolean installationTokenRotated;
    public final boolean merged;
    public final boolean entitlementsChanged;


    /**
     * Arguments arrive in field declaration order and are stored as given, with no null or range
     * checks.
     */
    public DsAccountUpdate (
        final String accountId,
        final String userNo,
        final String phoneMasked,
        final boolean registered,
        final boolean phoneVerified,
        final int points,
        final Long accessUntil,
        final String accessPackageName,
        final boolean accessPermanent,
        final String accessSource,
        final boolean webCodeLinked,
        final int ownedVideoCount,
        final int registrationBonus,
        final boolean bonusAppliedToVideo,
        final String installationId,
        final boolean installationTokenRotated,
        final boolean merged,
        final boolean entitlementsChanged
    ) {

        super();

        this.accountId = accountId;
        this.userNo = userNo;
        this.phoneMasked = phoneMasked;
        this.registered = registered;
        this.phoneVerified = phoneVerified;
        this.points = points;
        this.accessUntil = accessUntil;
        this.accessPackageName = accessPackageName;
        this.accessPermanent = accessPermanent;
        this.accessSource = accessSource;
        this.webCodeLinked = webCodeLinked;
        this.ownedVideoCount = ownedVideoCount;
        this.registrationBonus = registrationBonus;
        this.bonusAppliedToVideo = bonusAppliedToVideo;
        this.installationId = installationId;
        this.installationTokenRotated = installationTokenRotated;
        this.merged = merged;
        this.entitlementsChanged = entitlementsChanged;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof DsAccountUpdate)) {

            return false;

        } else {

            DsAccountUpdate update = (DsAccountUpdate)other;

            // The first mismatch returns false. Reference fields go through Objects.equals, so
            // they are null-safe; primitives are compared with == or !=.
            if (!Objects.equals(this.accountId, update.accountId)) {

                return false;

            } else if (!Objects.equals(this.userNo, update.userNo)) {

                return false;

            } else if (!Objects.equals(this.phoneMasked, update.phoneMasked)) {

                return false;

            } else if (this.registered != update.registered) {

                return false;

            } else if (this.phoneVerified != update.phoneVerified) {

                return false;

            } else if (this.points != update.points) {

                return false;

            } else if (!Objects.equals(this.accessUntil, update.accessUntil)) {

                return false;

            } else if (!Objects.equals(this.accessPackageName, update.accessPackageName)) {

                return false;

            } else if (this.accessPermanent != update.accessPermanent) {

                return false;

            } else if (!Objects.equals(this.accessSource, update.accessSource)) {

                return false;

            } else if (this.webCodeLinked != update.webCodeLinked) {

                return false;

            } else if (this.ownedVideoCount != update.ownedVideoCount) {

                return false;

            } else if (this.registrationBonus != update.registrationBonus) {

                return false;

            } else if (this.bonusAppliedToVideo != update.bonusAppliedToVideo) {

                return false;

            } else if (!Objects.equals(this.installationId, update.installationId)) {

                return false;

            } else if (this.installationTokenRotated != update.installationTokenRotated) {

                return false;

            } else if (this.merged != update.merged) {

                return false;

            } else if (this.entitlementsChanged != update.entitlementsChanged) {

                return false;

            }

            return true;

        }

    }


    public int hashCode () {

        // Seeded with accountId's hash, then each field folds in as result * 31 + hash, with
        // silent int wraparound on overflow. Example of the first step: if accountId hashes to 2
        // and userNo to 5, the result becomes 2 * 31 + 5 = 67.
        int result = this.accountId.hashCode();

        result = result * 31 + this.userNo.hashCode();
        // The nullable fields add 0 when null, so a null phoneMasked hashes like an empty
        // contribution rather than throwing.
        result = result * 31 + (this.phoneMasked == null ? 0 : this.phoneMasked.hashCode());
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 31 + Boolean.hashCode(this.registered);
        result = result * 31 + Boolean.hashCode(this.phoneVerified);
        result = result * 31 + Integer.hashCode(this.points);
        result = result * 31 + (this.accessUntil == null ? 0 : this.accessUntil.hashCode());
        result = result * 31 + (this.accessPackageName == null ? 0 : this.accessPackageName.hashCode());
        result = result * 31 + Boolean.hashCode(this.accessPermanent);
        result = result * 31 + (this.accessSource == null ? 0 : this.accessSource.hashCode());
        result = result * 31 + Boolean.hashCode(this.webCodeLinked);
        result = result * 31 + Integer.hashCode(this.ownedVideoCount);
        result = result * 31 + Integer.hashCode(this.registrationBonus);
        result = result * 31 + Boolean.hashCode(this.bonusAppliedToVideo);
        result = result * 31 + this.installationId.hashCode();
        result = result * 31 + Boolean.hashCode(this.installationTokenRotated);
        result = result * 31 + Boolean.hashCode(this.merged);
        result = result * 31 + Boolean.hashCode(this.entitlementsChanged);

        return result;
    }


    public String toString () {

        // Prints every field in declaration order, with nulls shown as the text null, including
        // phoneMasked and installationId.
        return "DsAccountUpdate(accountId=" + this.accountId + ", userNo=" + this.userNo + ", phoneMasked=" + this.phoneMasked + ", registered=" + this.registered + ", phoneVerified=" + this.phoneVerified + ", points=" + this.points + ", accessUntil=" + this.accessUntil + ", accessPackageName=" + this.accessPackageName + ", accessPermanent=" + this.accessPermanent + ", accessSource=" + this.accessSource + ", webCodeLinked=" + this.webCodeLinked + ", ownedVideoCount=" + this.ownedVideoCount + ", registrationBonus=" + this.registrationBonus + ", bonusAppliedToVideo=" + this.bonusAppliedToVideo + ", installationId=" + this.installationId + ", installationTokenRotated=" + this.installationTokenRotated + ", merged=" + this.merged + ", entitlementsChanged=" + this.entitlementsChanged + ")";

    }

}
