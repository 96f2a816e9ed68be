/*
 * Carries a challenge record: an id, the challenge text, an algorithm name, an optional validity
 * window from notBefore to expiresAt, an activated flag and an attached reward. equals and
 * hashCode both cover all seven fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class ProofChallenge {
    public final String challengeId;
    public final String challenge;
    public final String algorithm;
    /**
     * notBefore and expiresAt are nullable Longs, so a missing bound is null rather than 0;
     * nothing here checks that notBefore comes before expiresAt.
     */
    public final Long notBefore;
    public final Long expiresAt;
    public final boolean activated;
    /**
     * Compared through ActivationReward.equals; hashCode calls its hashCode directly, so the
     * reward must be non-null to hash.
     */
    public final ActivationReward installReward;

    /**
     * challengeId, challenge and algorithm are adjacent Strings, and notBefore and expiresAt are
     * adjacent Longs, so swapped arguments still compile.
     */
    public ProofChallenge(String challengeId, String challenge, String algorithm, Long notBefore, Long expiresAt, boolean activated, ActivationReward installReward) {
        this.challengeId = challengeId;
        this.challenge = challenge;
        this.algorithm = algorithm;
        this.notBefore = notBefore;
        this.expiresAt = expiresAt;
        this.activated = activated;
        this.installReward = installReward;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProofChallenge)) {
            return false;
        }
        ProofChallenge that = (ProofChallenge) obj;
        if (!Intrinsics.areEqual(this.challengeId, that.challengeId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.challenge, that.challenge)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.algorithm, that.algorithm)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notBefore, that.notBefore)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.expiresAt, that.expiresAt)) {
            return false;
        }
        if (this.activated != that.activated) {
            return false;
        }
        if (!Intrinsics.areEqual(this.installReward, that.installReward)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String id = this.challengeId;
        // challengeId and challenge may be null and count as 0 here, while algorithm is passed to
        // StringFormatter.hashString.
        int idHash = (id == null ? 0 : id.hashCode()) * 31;
        String text = this.challenge;
        int algorithmHash = StringFormatter.hashString((idHash + (text == null ? 0 : text.hashCode())) * 31, this.algorithm, 31);
        Long before = this.notBefore;
        int beforeHash = (algorithmHash + (before == null ? 0 : before.hashCode())) * 31;
        Long expires = this.expiresAt;
        // expiresAt is added and scaled before the activated flag goes in through hashBoolean; the
        // reward hash is added last without a multiply.
        int activatedHash = StringFormatter.hashBoolean((beforeHash + (expires != null ? expires.hashCode() : 0)) * 31, 31, this.activated);
        return this.installReward.hashCode() + activatedHash;
    }

    @Override
    public final String toString() {
        // Prints under the label DsInstallationProofChallenge rather than the class name.
        return "DsInstallationProofChallenge(challengeId=" + this.challengeId + ", challenge=" + this.challenge + ", algorithm=" + this.algorithm + ", notBefore=" + this.notBefore + ", expiresAt=" + this.expiresAt + ", activated=" + this.activated + ", installReward=" + this.installReward + ")";
    }
}
