/*
 * Reports an activation result: whether the installation activated now, whether it was already
 * activated, the reward attached and an optional points figure. It is compared and hashed over all
 * four.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class InstallationActivation {
    public final boolean activated;
    public final boolean alreadyActivated;
    public final ActivationReward reward;
    /**
     * Nullable; a missing points value equals only another null and hashes to 0.
     */
    public final Integer points;

    /**
     * The reward is stored as given; hashCode later calls reward.hashCode() directly, so a null
     * reward fails only when the result is hashed.
     */
    public InstallationActivation(boolean activated, boolean alreadyActivated, ActivationReward reward, Integer points) {
        this.activated = activated;
        this.alreadyActivated = alreadyActivated;
        this.reward = reward;
        this.points = points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallationActivation)) {
            return false;
        }
        InstallationActivation that = (InstallationActivation) obj;
        if (this.activated != that.activated) {
            return false;
        }
        if (this.alreadyActivated != that.alreadyActivated) {
            return false;
        }
        // areEqual delegates to ActivationReward.equals, so two activations match only when every
        // reward field matches too.
        if (!Intrinsics.areEqual(this.reward, that.reward)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.points, that.points)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both flags go in first: activated's hash times 31 is combined with alreadyActivated
        // through StringFormatter.hashBoolean, then the reward hash is added and the sum
        // multiplied by 31.
        int hash = StringFormatter.hashBoolean(Boolean.hashCode(this.activated) * 31, 31, this.alreadyActivated);
        int rewardHash = (this.reward.hashCode() + hash) * 31;
        Integer pts = this.points;
        return rewardHash + (pts == null ? 0 : pts.hashCode());
    }

    @Override
    public final String toString() {
        return "DsInstallationActivation(activated=" + this.activated + ", alreadyActivated=" + this.alreadyActivated + ", reward=" + this.reward + ", points=" + this.points + ")";
    }
}
