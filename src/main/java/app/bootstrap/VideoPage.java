/*
 * Holds one page of a video listing: the videos, the page number and size, a more-pages flag and
 * an optional cursor for the next page. It has the same shape as PurchasedVideoPage but no access
 * field. equals, hashCode and toString cover all five fields, and items is compared element by
 * element through Video.equals.
 */
package app.bootstrap;

import app.util.StringFormatter;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPage {
    public final ArrayList<Video> items;
    public final int page;
    public final int size;
    public final boolean hasMore;
    /**
     * Nullable; compared and hashed null-safely.
     */
    public final String nextCursor;

    public VideoPage(ArrayList items, int page, int size, boolean hasMore, String nextCursor) {
        this.items = items;
        this.page = page;
        this.size = size;
        this.hasMore = hasMore;
        this.nextCursor = nextCursor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoPage)) {
            return false;
        }
        VideoPage videoPage = (VideoPage) obj;
        if (!this.items.equals(videoPage.items) || this.page != videoPage.page || this.size != videoPage.size || this.hasMore != videoPage.hasMore || !Intrinsics.areEqual(this.nextCursor, videoPage.nextCursor)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds items, page, size and hasMore. nextCursor is added last and contributes 0 when
        // null.
        int hash = StringFormatter.hashBoolean(StringFormatter.hashInt(this.size, StringFormatter.hashInt(this.page, this.items.hashCode() * 31, 31), 31), 31, this.hasMore);
        String cursor = this.nextCursor;
        return hash + (cursor == null ? 0 : cursor.hashCode());
    }

    public final String toString() {
        // Printed under the label DsVideoPage.
        StringBuilder sb = new StringBuilder("DsVideoPage(items=");
        sb.append(this.items);
        sb.append(", page=");
        sb.append(this.page);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", hasMore=");
        sb.append(this.hasMore);
        sb.append(", nextCursor=");
        return StringFormatter.appendAndBuild(sb, this.nextCursor, ")");
    }
}
