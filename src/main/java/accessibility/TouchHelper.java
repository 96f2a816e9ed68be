package accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

/**
 * The touch helper whose node provider TouchHelperNodeProvider copies: androidx.customview's ExploreByTouchHelper,
 * with the host view, accessibility manager and accessibility-focused id that the library keeps
 * private held here for the copy.
 */
public abstract class TouchHelper extends ExploreByTouchHelper {
    public final View host;
    public final AccessibilityManager accessibilityManager;
    /**
     * Holds the virtual id with accessibility focus. INVALID_ID (Integer.MIN_VALUE) means none,
     * which is the value the provider checks for.
     */
    public int accessibilityFocusedVirtualViewId = INVALID_ID;

    public TouchHelper(View host) {
        super(host);
        this.host = host;
        // Read once here. The provider asks it whether accessibility and touch exploration are on
        // before it moves accessibility focus.
        this.accessibilityManager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * The node for a virtual view, built by the library's own provider.
     */
    public final AccessibilityNodeInfoCompat obtainAccessibilityNodeInfo(int virtualViewId) {
        return super.getAccessibilityNodeProvider(this.host).createAccessibilityNodeInfo(virtualViewId);
    }
}
