/*
 * Checks that a touch-helper node provider routes clicks on a Chip's virtual views and describes
 * them, and that the sequential comparator orders nodes by their bounds. The provider wraps an
 * anonymous helper that lists virtual ids 0 and 1. The comparator is built with a default bounds
 * adapter and a boolean that flips horizontal order.
 */
package accessibility;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import org.robolectric.RuntimeEnvironment;
import com.google.android.material.chip.Chip;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChipAccessibilityTest {
    /**
     * Builds a 10 by 10 node whose bounds in parent start at left, top, so the comparator cases
     * differ only by position.
     */
    static AccessibilityNodeInfoCompat node(int left, int top) {
        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        node.setBoundsInParent(new Rect(left, top, left + 10, top + 10));
        return node;
    }

    @Test
    public void virtualViewsAreClickedAndOrderedByPosition() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        Chip chip = new Chip(context);
        int[] closed = {0};
        chip.setCloseIconVisible(true);
        // The one-element array lets the lambda count close-icon clicks.
        chip.setOnCloseIconClickListener(v -> closed[0]++);
        TouchHelperNodeProvider provider = new TouchHelperNodeProvider(new TouchHelper(chip) {
            protected int getVirtualViewAt(float x, float y) { return INVALID_ID; }
            protected void getVisibleVirtualViews(List<Integer> ids) { ids.add(0); ids.add(1); }
            protected void onPopulateNodeForVirtualView(int id, AccessibilityNodeInfoCompat node) { node.setContentDescription("v" + id); node.setBoundsInParent(new Rect(0, 0, 1, 1)); }
            protected boolean onPerformActionForVirtualView(int id, int action, android.os.Bundle args) { return false; }
        });
        // The helper's own action hook returns false, yet a click on id 1 is expected to succeed
        // and reach the close-icon listener once.
        assertTrue(provider.performAction(1, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
        assertEquals(1, closed[0]);
        // Id 2, which the helper does not list, is expected to be refused.
        assertFalse(provider.performAction(2, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
        assertEquals("v1", provider.createAccessibilityNodeInfo(1).getContentDescription());

        BoundsAdapter bounds = new BoundsAdapter() {};
        AccessibilityNodeInfoCompat upper = node(0, 0), lower = node(0, 20), right = node(50, 0);
        assertTrue(new SequentialComparator(false, bounds).compare(upper, lower) < 0);
        assertTrue(new SequentialComparator(false, bounds).compare(upper, right) < 0);
        // With false, upper (0,0) sorts before lower (0,20) and before right (50,0); with true the
        // horizontal order flips, so upper sorts after right.
        assertTrue(new SequentialComparator(true, bounds).compare(upper, right) > 0);
    }
}
