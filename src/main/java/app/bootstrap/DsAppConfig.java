/*
 * Immutable set of app-wide settings. It covers preview length, paywall mode, the share-unlock
 * switch, click-task threshold and hours, point values for install, registration and a day pass, a
 * share title, and the routing mode. The constructor stores values unchecked. equals compares all
 * eleven fields, and hashCode folds them in the same order.
 */
package app.bootstrap;

import app.paywall.PaywallMode;

import java.util.Objects;

public final class DsAppConfig {

    /**
     * Compared first in equals, so configs with different version numbers are unequal whatever the
     * other fields hold.
     */
    public final int version;
    public final int previewSeconds;
    /**
     * Compared by reference in equals, and must be non-null because hashCode calls it directly.
     */
    public final PaywallMode paywallMode;

    public final boolean shareUnlockEnabled;
    /**
     * No range check: zero or negative thresholds, hours and point values are kept as given.
     */
    public final int clickThreshold;
    public final int clickTaskHours;
    public final int installPoints;
    public final int registrationPoints;
    public final int dayPassPoints;
    /**
     * Must be non-null for hashing; equals uses Objects.equals, so it would tolerate null.
     */
    public final String shareTitle;
    /**
     * Like paywallMode, it is compared by reference and must be non-null for hashing.
     */
    public final RoutingMode proxyMode;


    /**
     * Arguments follow field declaration order; nothing is validated or defaulted.
     */
    public DsAppConfig (

        final int version,
        final int previewSeconds,
        final PaywallMode paywallMode,
        final boolean shareUnlockEnabled,
        final int clickThreshold,
        final int clickTaskHours,
        final int installPoints,
        final int registrationPoints,
        final int dayPassPoints,
        final String shareTitle,
        final RoutingMode proxyMode
    ) {

        super();

        this.version = version;
        this.previewSeconds = previewSeconds;
        this.paywallMode = paywallMode;
        this.shareUnlockEnabled = shareUnlockEnabled;
        this.clickThreshold = clickThreshold;
        this.clickTaskHours = clickTaskHours;
        this.installPoints = installPoints;
        this.registrationPoints = registrationPoints;
        this.dayPassPoints = dayPassPoints;
        this.shareTitle = shareTitle;
        this.proxyMode = proxyMode;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof DsAppConfig)) {

            return false;

        } else {

            DsAppConfig config = (DsAppConfig)other;

            if (this.version != config.version) {

                return false;

            } else if (this.previewSeconds != config.previewSeconds) {

                return false;

            } else if (this.paywallMode != config.paywallMode) {

                return false;

            } else if (this.shareUnlockEnabled != config.shareUnlockEnabled) {

                return false;

            } else if (this.clickThreshold != config.clickThreshold) {

                return false;

            } else if (this.clickTaskHours != config.clickTaskHours) {

                return false;

            } else if (this.installPoints != config.installPoints) {

                return false;

            } else if (this.registrationPoints != config.registrationPoints) {

                return false;

            } else if (this.dayPassPoints != config.dayPassPoints) {

                return false;

            } else if (!Objects.equals(this.shareTitle, config.shareTitle)) {

                return false;

            } else if (this.proxyMode != config.proxyMode) {

                return false;

            }

            return true;

        }

    }


    public int hashCode () {

        // Uses the same 31-multiplier fold as the other value types. For example, version 1 and
        // previewSeconds 30 give 1 * 31 + 30 = 61 before paywallMode is added.
        int result = Integer.hashCode(this.version);

        result = result * 31 + Integer.hashCode(this.previewSeconds);
        result = result * 31 + this.paywallMode.hashCode();
        result = result * 31 + Boolean.hashCode(this.shareUnlockEnabled);
        result = result * 31 + Integer.hashCode(this.clickThreshold);
        result = result * 31 + Integer.hashCode(this.clickTaskHours);
        result = result * 31 + Integer.hashCode(this.installPoints);
        result = result * 31 + Integer.hashCode(this.registrationPoints);
        result = result * 31 + Integer.hashCode(this.dayPassPoints);
        result = result * 31 + this.shareTitle.hashCode();
        result = result * 31 + this.proxyMode.hashCode();

        return result;
    }


    public String toString () {

        // Lists every field in declaration order.
        return "DsAppConfig(version=" + this.version + ", previewSeconds=" + this.previewSeconds + ", paywallMode=" + this.paywallMode + ", shareUnlockEnabled=" + this.shareUnlockEnabled + ", clickThreshold=" + this.clickThreshold + ", clickTaskHours=" + this.clickTaskHours + ", installPoints=" + this.installPoints + ", registrationPoints=" + this.registrationPoints + ", dayPassPoints=" + this.dayPassPoints + ", shareTitle=" + this.shareTitle + ", proxyMode=" + this.proxyMode + ")";

    }

}
