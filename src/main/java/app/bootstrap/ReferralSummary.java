/*
 * Groups a referral summary: a point count, valid visitor and install counts, and a ledger list
 * whose element type is not fixed here. Value equality covers all four fields and compares the
 * ledger with ArrayList.equals. Ledger entries therefore need their own equals for two summaries
 * to match.
 */
package app.bootstrap;

import app.util.StringFormatter;

import java.util.ArrayList;

public final class ReferralSummary {
    public final int points;
    public final int validVisitors;
    public final int validInstalls;
    /**
     * A raw ArrayList, so any element type is accepted at compile time.
     */
    public final ArrayList ledger;

    public ReferralSummary(int points, int validVisitors, int validInstalls, ArrayList ledger) {
        this.points = points;
        this.validVisitors = validVisitors;
        this.validInstalls = validInstalls;
        this.ledger = ledger;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReferralSummary)) {
            return false;
        }
        ReferralSummary referralSummary = (ReferralSummary) obj;
        if (this.points != referralSummary.points || this.validVisitors != referralSummary.validVisitors || this.validInstalls != referralSummary.validInstalls || !this.ledger.equals(referralSummary.ledger)) {
            return false;
        }
        return true;
    }

    /**
     * The ledger hash is added last, after the three counts have been folded together.
     */
    public final int hashCode() {
        return this.ledger.hashCode() + StringFormatter.hashInt(this.validInstalls, StringFormatter.hashInt(this.validVisitors, Integer.hashCode(this.points) * 31, 31), 31);
    }

    public final String toString() {
        // Printed under the label DsReferralSummary.
        StringBuilder sb = new StringBuilder("DsReferralSummary(points=");
        sb.append(this.points);
        sb.append(", validVisitors=");
        sb.append(this.validVisitors);
        sb.append(", validInstalls=");
        sb.append(this.validInstalls);
        sb.append(", ledger=");
        sb.append(this.ledger);
        sb.append(")");
        return sb.toString();
    }
}
