/*
 * Carries one share record for a video. It holds the share's id and URL, visitor and point
 * counters, click thresholds, a flag for whether the current video is unlocked, an expiry time,
 * and the title and text to share. All eleven fields are final and set only by the constructor.
 * equals compares every field, and hashCode folds the same fields in declaration order, so the two
 * stay consistent only if any new field is added to both.
 */
package app.bootstrap;

import app.util.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Share {
    public final String shareId;
    public final int videoId;
    public final String shareUrl;
    public final int validVisitors;
    public final int awardedPoints;
    public final int clickThreshold;
    public final int clicksToNextPoint;
    public final boolean currentVideoUnlocked;
    /**
     * The only long field. It is compared with != and hashed with Long.hashCode.
     */
    public final long expiresAt;
    public final String shareTitle;
    public final String shareText;

    public Share(String shareId, int videoId, String shareUrl, int validVisitors, int awardedPoints, int clickThreshold, int clicksToNextPoint, boolean currentVideoUnlocked, long expiresAt, String shareTitle, String shareText) {
        this.shareId = shareId;
        this.videoId = videoId;
        this.shareUrl = shareUrl;
        this.validVisitors = validVisitors;
        this.awardedPoints = awardedPoints;
        this.clickThreshold = clickThreshold;
        this.clicksToNextPoint = clicksToNextPoint;
        this.currentVideoUnlocked = currentVideoUnlocked;
        this.expiresAt = expiresAt;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Share)) {
            return false;
        }
        Share share = (Share) obj;
        // Strings are compared null-safely with Intrinsics.areEqual; the counters, the flag and
        // expiresAt are compared directly.
        if (!Intrinsics.areEqual(this.shareId, share.shareId) || this.videoId != share.videoId || !Intrinsics.areEqual(this.shareUrl, share.shareUrl) || this.validVisitors != share.validVisitors || this.awardedPoints != share.awardedPoints || this.clickThreshold != share.clickThreshold || this.clicksToNextPoint != share.clicksToNextPoint || this.currentVideoUnlocked != share.currentVideoUnlocked || this.expiresAt != share.expiresAt || !Intrinsics.areEqual(this.shareTitle, share.shareTitle) || !Intrinsics.areEqual(this.shareText, share.shareText)) {
            return false;
        }
        return true;
    }

    /**
     * The inner calls fold shareId, videoId, shareUrl, the four counters and currentVideoUnlocked.
     * expiresAt, shareTitle and shareText are then combined outside them, in that order.
     */
    public final int hashCode() {
        int hash = Long.hashCode(this.expiresAt) + StringFormatter.hashBoolean(StringFormatter.hashInt(this.clicksToNextPoint, StringFormatter.hashInt(this.clickThreshold, StringFormatter.hashInt(this.awardedPoints, StringFormatter.hashInt(this.validVisitors, StringFormatter.hashString(StringFormatter.hashInt(this.videoId, this.shareId.hashCode() * 31, 31), this.shareUrl, 31), 31), 31), 31), 31), 31, this.currentVideoUnlocked);
        return this.shareText.hashCode() + StringFormatter.hashString(hash * 31, this.shareTitle, 31);
    }

    public final String toString() {
        // Printed under the label DsShare. The last field and the closing parenthesis are appended
        // by StringFormatter.appendAndBuild.
        StringBuilder sb = new StringBuilder("DsShare(shareId=");
        sb.append(this.shareId);
        sb.append(", videoId=");
        sb.append(this.videoId);
        sb.append(", shareUrl=");
        sb.append(this.shareUrl);
        sb.append(", validVisitors=");
        sb.append(this.validVisitors);
        sb.append(", awardedPoints=");
        sb.append(this.awardedPoints);
        sb.append(", clickThreshold=");
        sb.append(this.clickThreshold);
        sb.append(", clicksToNextPoint=");
        sb.append(this.clicksToNextPoint);
        sb.append(", currentVideoUnlocked=");
        sb.append(this.currentVideoUnlocked);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", shareTitle=");
        sb.append(this.shareTitle);
        sb.append(", shareText=");
        return StringFormatter.appendAndBuild(sb, this.shareText, ")");
    }
}
