/*
 * Orders accessibility nodes by their bounds in the parent. The comparison goes by top edge, then
 * left edge, then bottom edge, then right edge, and the left and right comparisons are reversed
 * when isLayoutRtl is true. Both nodes' bounds are written into the two shared Rect fields on
 * every call, so one instance must not serve two sorts running at the same time.
 */
package accessibility;

import android.graphics.Rect;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Comparator;

public final class SequentialComparator implements Comparator {
    public final boolean isLayoutRtl;
    public final BoundsAdapter adapter;
    /**
     * Scratch rectangles that are overwritten on each compare call; temp1 holds the first node's
     * bounds and temp2 the second's.
     */
    public final Rect temp1 = new Rect();
    public final Rect temp2 = new Rect();

    public SequentialComparator(boolean isRtl, BoundsAdapter adapter) {
        this.isLayoutRtl = isRtl;
        this.adapter = adapter;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Throws NullPointerException when adapter is null, so a comparator built without an
        // adapter fails on its first comparison.
        this.adapter.getClass();
        AccessibilityNodeInfoCompat firstNode = (AccessibilityNodeInfoCompat) first;
        Rect firstBounds = this.temp1;
        firstNode.getBoundsInParent(firstBounds);
        AccessibilityNodeInfoCompat secondNode = (AccessibilityNodeInfoCompat) second;
        Rect secondBounds = this.temp2;
        secondNode.getBoundsInParent(secondBounds);
        int top = firstBounds.top;
        int otherTop = secondBounds.top;
        if (top < otherTop) {
            return -1;
        }
        if (top > otherTop) {
            return 1;
        }
        int left = firstBounds.left;
        int otherLeft = secondBounds.left;
        boolean rtl = this.isLayoutRtl;
        // For example, with equal tops, lefts of 10 and 40 give -1 in a left-to-right layout but 1
        // in a right-to-left one, so there the node further right sorts first.
        if (left < otherLeft) {
            if (rtl) {
                return 1;
            }
            return -1;
        }
        if (left > otherLeft) {
            if (rtl) {
                return -1;
            }
            return 1;
        }
        // The bottom edge is only consulted when top and left are equal, and it is never mirrored
        // for right-to-left layouts.
        int bottom = firstBounds.bottom;
        int otherBottom = secondBounds.bottom;
        if (bottom < otherBottom) {
            return -1;
        }
        if (bottom > otherBottom) {
            return 1;
        }
        int right = firstBounds.right;
        int otherRight = secondBounds.right;
        if (right < otherRight) {
            if (rtl) {
                return 1;
            }
            return -1;
        }
        if (right > otherRight) {
            if (rtl) {
                return -1;
            }
            return 1;
        }
        // Zero is returned only when all four edges match, so nodes with identical bounds keep
        // whatever order a stable sort gives them.
        return 0;
    }
}
