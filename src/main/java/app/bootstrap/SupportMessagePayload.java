/*
 * Holds the text and optional screenshot of a support message, compared and hashed over both
 * fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;

public final class SupportMessagePayload {
    public final String content;
    /**
     * Nullable; a missing screenshot equals only another null and hashes to 0.
     */
    public final String screenshot;

    public SupportMessagePayload(String content, String screenshot) {
        this.content = content;
        this.screenshot = screenshot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SupportMessagePayload)) {
            return false;
        }
        SupportMessagePayload that = (SupportMessagePayload) obj;
        if (!Intrinsics.areEqual(this.content, that.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.screenshot, that.screenshot)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // content is dereferenced directly, so hashing needs non-null content; for example, a
        // content hash of 7 and a null screenshot give 7*31+0 = 217.
        int hash = this.content.hashCode() * 31;
        String screenshot = this.screenshot;
        return hash + (screenshot == null ? 0 : screenshot.hashCode());
    }

    @Override
    public final String toString() {
        return "SupportMessagePayload(content=" + this.content + ", screenshot=" + this.screenshot + ")";
    }
}
