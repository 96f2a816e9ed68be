/*
 * Answers accessibility framework requests for a host view's virtual children by reading and
 * changing focus state on a TouchHelper. performAction sorts requests by the platform action
 * codes: 1 and 2 for keyboard focus, 64 and 128 for accessibility focus, and 16 for click, which
 * is forwarded to the host as a Chip. findFocus and createAccessibilityNodeInfo both build nodes
 * from helper.obtainAccessibilityNodeInfo. Integer.MIN_VALUE in the helper's focus fields means no
 * virtual view holds that focus.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

/**
 * Accessibility provider that routes actions on virtual views to the helper. Id -1 stands for the
 * host view itself.
 */
public final class TouchHelperNodeProvider extends AccessibilityNodeProviderCompat {
    public final TouchHelper helper;

    public TouchHelperNodeProvider(TouchHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        TouchHelper helper = this.helper;
        View view = helper.host;
        boolean handled = true;
        boolean cleared = false;
        // The arguments bundle is only forwarded for the host id; for virtual ids it is ignored.
        if (virtualViewId != -1) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 64) {
                        // Clearing accessibility focus succeeds only for the id that currently
                        // holds it: the field is reset, the host redraws, and event 65536 (focus
                        // cleared) is sent; any other id returns false with nothing changed.
                        if (action == 128) {
                            if (helper.accessibilityFocusedVirtualViewId == virtualViewId) {
                                helper.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                                view.invalidate();
                                helper.sendEventForVirtualView(virtualViewId, 65536);
                                cleared = true;
                            }
                            return cleared;
                        }
                        if (action != 16) {
                            return false;
                        }
                        // Clicks cast the host to Chip, so a host of any other type throws
                        // ClassCastException here. Id 0 clicks the chip itself, id 1 clicks the
                        // close icon, and any other id returns false.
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
                    AccessibilityManager accessibilityManager = helper.accessibilityManager;
                    // Accessibility focus is granted only when accessibility and touch exploration
                    // are both enabled and the id is not already focused; in every other case the
                    // action reports false.
                    if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled() && helper.accessibilityFocusedVirtualViewId != virtualViewId) {
                        int previousId = helper.accessibilityFocusedVirtualViewId;
                        // The previous holder loses focus first. For example, moving focus from id
                        // 0 to id 1 sends 65536 for id 0 and then 32768 for id 1, so at most one
                        // virtual view is ever reported as focused.
                        if (previousId != Integer.MIN_VALUE) {
                            helper.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                            helper.host.invalidate();
                            helper.sendEventForVirtualView(previousId, 65536);
                        }
                        helper.accessibilityFocusedVirtualViewId = virtualViewId;
                        view.invalidate();
                        helper.sendEventForVirtualView(virtualViewId, 32768);
                        return true;
                    }
                    handled = false;
                    return handled;
                }
                // Action 2 is passed to helper.clearKeyboardFocusForVirtualView, and action 1 to helper.requestKeyboardFocusForVirtualView.
                return helper.clearKeyboardFocusForVirtualView(virtualViewId);
            }
            return helper.requestKeyboardFocusForVirtualView(virtualViewId);
        }
        return view.performAccessibilityAction(action, arguments);
    }

    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        // The helper's node is unwrapped and passed to AccessibilityNodeInfo.obtain, which builds
        // a new platform node initialized from it, and that node is wrapped again for the caller.
        return AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain(this.helper.obtainAccessibilityNodeInfo(virtualViewId).unwrap()));
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocus(int focus) {
        TouchHelper helper = this.helper;
        // Focus type 2 reads the accessibility-focused id accessibilityFocusedVirtualViewId; any other type reads getKeyboardFocusedVirtualViewId. MIN_VALUE
        // means none.
        int focusedId = focus == 2 ? helper.accessibilityFocusedVirtualViewId : helper.getKeyboardFocusedVirtualViewId();
        // Null tells the framework that nothing of the requested focus type is focused; otherwise
        // the node is built the same way as any other request.
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(focusedId);
    }
}
