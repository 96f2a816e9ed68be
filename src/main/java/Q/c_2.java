package Q;

import android.graphics.Rect;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Comparator;

/**
 * Orders nodes by screen position: top, then left, then bottom, then right. The horizontal
 * comparisons are reversed for right-to-left layouts.
 */
public final class c_2 implements Comparator {
    public final boolean n;
    public final E1.e_2 o;
    /**
     * Reused rectangles keep compare from allocating. Because of this, one instance must not be
     * used by two threads at once.
     */
    public final Rect l = new Rect();
    public final Rect m = new Rect();

    public c_2(boolean isRtl, E1.e_2 adapter) {
        this.n = isRtl;
        this.o = adapter;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        this.o.getClass();
        AccessibilityNodeInfoCompat firstNode = (AccessibilityNodeInfoCompat) first;
        Rect firstBounds = this.l;
        firstNode.getBoundsInParent(firstBounds);
        AccessibilityNodeInfoCompat secondNode = (AccessibilityNodeInfoCompat) second;
        Rect secondBounds = this.m;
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
        boolean rtl = this.n;
        // With isRtl set, the node further right comes first. For example, left values 10 and 50
        // compare as 1 instead of -1.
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
        return 0;
    }
}
