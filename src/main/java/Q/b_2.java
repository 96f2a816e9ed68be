package Q;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

/**
 * The touch helper whose node provider Q.a_2 copies: androidx.customview's ExploreByTouchHelper,
 * with the host view, accessibility manager and accessibility-focused id that the library keeps
 * private held here for the copy.
 */
public abstract class b_2 extends ExploreByTouchHelper {
    public final View i;
    public final AccessibilityManager h;
    public int k = Integer.MIN_VALUE;

    public b_2(View host) {
        super(host);
        this.i = host;
        this.h = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * The node for a virtual view, built by the library's own provider.
     */
    public final AccessibilityNodeInfoCompat n(int virtualViewId) {
        return super.getAccessibilityNodeProvider(this.i).createAccessibilityNodeInfo(virtualViewId);
    }
}
