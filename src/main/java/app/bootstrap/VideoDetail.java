/*
 * Combines a Video with what the viewer may do with it. It records whether the viewer is entitled,
 * whether the video is free, the paywall mode, whether share unlocking is on, and two preview
 * counts. The class is a plain value: equals and hashCode cover all seven fields in the same
 * order, and the nested Video is compared through Video.equals.
 */
package app.bootstrap;

import app.paywall.PaywallMode;
import app.util.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class VideoDetail {
    public final Video video;
    public final boolean entitled;
    public final boolean isFree;
    /**
     * equals compares this field by reference with !=; hashCode uses its own hashCode.
     */
    public final PaywallMode paywallMode;
    public final boolean shareUnlockEnabled;
    public final int previewSeconds;
    public final int previewRemaining;

    public VideoDetail(Video video, boolean entitled, boolean isFree, PaywallMode paywallMode, boolean shareUnlockEnabled, int previewSeconds, int previewRemaining) {
        this.video = video;
        this.entitled = entitled;
        this.isFree = isFree;
        this.paywallMode = paywallMode;
        this.shareUnlockEnabled = shareUnlockEnabled;
        this.previewSeconds = previewSeconds;
        this.previewRemaining = previewRemaining;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoDetail)) {
            return false;
        }
        VideoDetail videoDetail = (VideoDetail) obj;
        // video is compared null-safely with Intrinsics.areEqual; every other field is compared
        // directly.
        if (!Intrinsics.areEqual(this.video, videoDetail.video) || this.entitled != videoDetail.entitled || this.isFree != videoDetail.isFree || this.paywallMode != videoDetail.paywallMode || this.shareUnlockEnabled != videoDetail.shareUnlockEnabled || this.previewSeconds != videoDetail.previewSeconds || this.previewRemaining != videoDetail.previewRemaining) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds video, entitled, isFree, paywallMode, shareUnlockEnabled and previewSeconds in
        // that order, then adds previewRemaining last.
        return Integer.hashCode(this.previewRemaining) + StringFormatter.hashInt(this.previewSeconds, StringFormatter.hashBoolean((this.paywallMode.hashCode() + StringFormatter.hashBoolean(StringFormatter.hashBoolean(this.video.hashCode() * 31, 31, this.entitled), 31, this.isFree)) * 31, 31, this.shareUnlockEnabled), 31);
    }

    public final String toString() {
        // Printed under the label DsVideoDetail.
        StringBuilder sb = new StringBuilder("DsVideoDetail(video=");
        sb.append(this.video);
        sb.append(", entitled=");
        sb.append(this.entitled);
        sb.append(", isFree=");
        sb.append(this.isFree);
        sb.append(", paywallMode=");
        sb.append(this.paywallMode);
        sb.append(", shareUnlockEnabled=");
        sb.append(this.shareUnlockEnabled);
        sb.append(", previewSeconds=");
        sb.append(this.previewSeconds);
        sb.append(", previewRemaining=");
        sb.append(this.previewRemaining);
        sb.append(")");
        return sb.toString();
    }
}
