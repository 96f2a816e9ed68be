/*
 * Holds one page of purchased videos together with its paging data, an optional access time and an
 * optional cursor. equals, hashCode and toString cover all six fields. Two pages are equal only
 * when their item lists hold equal Video objects in the same order. The caller's ArrayList is
 * stored as given, without copying.
 */
package app.bootstrap;

import app.util.StringFormatter;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class PurchasedVideoPage {
    public final ArrayList<Video> items;
    public final int page;
    public final int size;
    public final boolean hasMore;
    /**
     * Nullable, like nextCursor; both are compared and hashed null-safely.
     */
    public final Long accessUntil;
    public final String nextCursor;

    public PurchasedVideoPage(ArrayList items, int page, int size, boolean hasMore, Long accessUntil, String nextCursor) {
        this.items = items;
        this.page = page;
        this.size = size;
        this.hasMore = hasMore;
        this.accessUntil = accessUntil;
        this.nextCursor = nextCursor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurchasedVideoPage)) {
            return false;
        }
        PurchasedVideoPage purchasedVideoPage = (PurchasedVideoPage) obj;
        // items is compared with ArrayList.equals, element by element through Video.equals.
        if (!this.items.equals(purchasedVideoPage.items) || this.page != purchasedVideoPage.page || this.size != purchasedVideoPage.size || this.hasMore != purchasedVideoPage.hasMore || !Intrinsics.areEqual(this.accessUntil, purchasedVideoPage.accessUntil) || !Intrinsics.areEqual(this.nextCursor, purchasedVideoPage.nextCursor)) {
            return false;
        }
        return true;
    }

    /**
     * Folds items, page, size, hasMore, accessUntil and then nextCursor with multiplier 31; a null
     * value contributes 0.
     */
    public final int hashCode() {
        int sizeHash = StringFormatter.hashInt(this.size, StringFormatter.hashInt(this.page, this.items.hashCode() * 31, 31), 31);
        int flagHash = StringFormatter.hashBoolean(sizeHash, 31, this.hasMore);
        Long until = this.accessUntil;
        int result = (flagHash + (until == null ? 0 : until.hashCode())) * 31;
        String cursor = this.nextCursor;
        return result + (cursor == null ? 0 : cursor.hashCode());
    }

    public final String toString() {
        // Printed under the label DsPurchasedVideoPage.
        StringBuilder sb = new StringBuilder("DsPurchasedVideoPage(items=");
        sb.append(this.items);
        sb.append(", page=");
        sb.append(this.page);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", hasMore=");
        sb.append(this.hasMore);
        sb.append(", accessUntil=");
        sb.append(this.accessUntil);
        sb.append(", nextCursor=");
        return StringFormatter.appendAndBuild(sb, this.nextCursor, ")");
    }
}
