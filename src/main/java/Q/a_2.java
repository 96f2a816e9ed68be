package Q;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

/**
 * Accessibility provider that routes actions on virtual views to helper n. Id -1 stands for the
 * host view itself.
 */
public final class a_2 extends AccessibilityNodeProviderCompat {
    public final b_2 n;

    public a_2(b_2 helper) {
        super();
        this.n = helper;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        b_2 helper = this.n;
        View view = helper.i;
        boolean handled = true;
        boolean cleared = false;
        if (virtualViewId != -1) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 64) {
                        // 128 clears accessibility focus, but only if this id holds it. 65536 is
                        // reported as the event type.
                        if (action == 128) {
                            if (helper.k == virtualViewId) {
                                helper.k = Integer.MIN_VALUE;
                                view.invalidate();
                                helper.sendEventForVirtualView(virtualViewId, 65536);
                                cleared = true;
                            }
                            return cleared;
                        }
                        // Only click (16) is handled from here on: id 0 is the chip body and id 1
                        // is the close icon.
                        if (action != 16) {
                            return false;
                        }
                        Chip chip = (Chip) view;
                        if (virtualViewId == 0) {
                            return chip.performClick();
                        }
                        if (virtualViewId != 1) {
                            return false;
                        }
                        // Plays the click sound, calls the close icon listener and reports an
                        // event of type 1 for virtual id 1 while the chip's touch helper is on.
                        return chip.performCloseIconClick();
                    }
                    AccessibilityManager accessibilityManager = helper.h;
                    // 64 moves accessibility focus, only while touch exploration is on. The old
                    // holder is cleared and reported first, then the new one is reported with
                    // 32768.
                    if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled() && helper.k != virtualViewId) {
                        int previousId = helper.k;
                        if (previousId != Integer.MIN_VALUE) {
                            helper.k = Integer.MIN_VALUE;
                            helper.i.invalidate();
                            helper.sendEventForVirtualView(previousId, 65536);
                        }
                        helper.k = virtualViewId;
                        view.invalidate();
                        helper.sendEventForVirtualView(virtualViewId, 32768);
                        return true;
                    }
                    handled = false;
                    return handled;
                }
                // Action 2 is passed to helper.j, and action 1 to helper.p.
                return helper.clearKeyboardFocusForVirtualView(virtualViewId);
            }
            return helper.requestKeyboardFocusForVirtualView(virtualViewId);
        }
        return view.performAccessibilityAction(action, arguments);
    }

    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        return AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain(this.n.n(virtualViewId).unwrap()));
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocus(int focus) {
        b_2 helper = this.n;
        // Focus type 2 reads the accessibility-focused id k; any other type reads l. MIN_VALUE
        // means none.
        int focusedId = focus == 2 ? helper.k : helper.getKeyboardFocusedVirtualViewId();
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(focusedId);
    }
}
