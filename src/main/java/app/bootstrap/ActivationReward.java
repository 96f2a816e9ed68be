/*
 * Holds an activation reward as fixed point totals plus an optional unlocked video id, with value
 * equality over all five fields. equals checks the fields in declaration order, and hashCode folds
 * the same five fields, so equal rewards hash alike.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringFormatter;

public final class ActivationReward {
    public final String state;
    public final int grossPoints;
    public final int spentPoints;
    public final int netPoints;
    /**
     * Null when no video id comes with the reward; equals and hashCode both accept null here, and
     * hashCode counts it as 0.
     */
    public final Integer unlockedVideoId;

    /**
     * Values are stored as given; nothing checks that netPoints equals grossPoints minus
     * spentPoints.
     */
    public ActivationReward(String state, int grossPoints, int spentPoints, int netPoints, Integer unlockedVideoId) {
        this.state = state;
        this.grossPoints = grossPoints;
        this.spentPoints = spentPoints;
        this.netPoints = netPoints;
        this.unlockedVideoId = unlockedVideoId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivationReward)) {
            return false;
        }
        ActivationReward that = (ActivationReward) obj;
        // areEqual is null-safe, so two null states compare equal here.
        if (!Intrinsics.areEqual(this.state, that.state)) {
            return false;
        }
        if (this.grossPoints != that.grossPoints) {
            return false;
        }
        if (this.spentPoints != that.spentPoints) {
            return false;
        }
        if (this.netPoints != that.netPoints) {
            return false;
        }
        if (!Intrinsics.areEqual(this.unlockedVideoId, that.unlockedVideoId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // state is dereferenced without a check, so hashing needs a non-null state; the three ints
        // are then chained through StringFormatter.hashInt with 31 as the last argument.
        int hash = this.state.hashCode() * 31;
        int grossHash = StringFormatter.hashInt(this.grossPoints, hash, 31);
        int spentHash = StringFormatter.hashInt(this.spentPoints, grossHash, 31);
        int netHash = StringFormatter.hashInt(this.netPoints, spentHash, 31);
        Integer unlocked = this.unlockedVideoId;
        return netHash + (unlocked == null ? 0 : unlocked.hashCode());
    }

    @Override
    public final String toString() {
        // Prints under the label DsInstallationActivationReward rather than the class name.
        return "DsInstallationActivationReward(state=" + this.state + ", grossPoints=" + this.grossPoints + ", spentPoints=" + this.spentPoints + ", netPoints=" + this.netPoints + ", unlockedVideoId=" + this.unlockedVideoId + ")";
    }
}
