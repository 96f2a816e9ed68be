package Q;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import A2.w_2;
import com.google.android.material.chip.Chip;
import K.N_2;

import java.util.WeakHashMap;

/**
 * Accessibility provider that routes actions on virtual views to helper n. Id -1 stands for the
 * host view itself.
 */
public final class a_2 extends w_2 {
    public final b_2 n;

    public a_2(b_2 helper) {
        super(9);
        this.n = helper;
    }

    @Override
    public final boolean B(int virtualViewId, int action, Bundle arguments) {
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
                                helper.q(virtualViewId, 65536);
                                cleared = true;
                            }
                            return cleared;
                        }
                        t1.d_2 chipHelper = (t1.d_2) helper;
                        // Only click (16) is handled from here on: id 0 is the chip body and id 1
                        // is the close icon.
                        if (action != 16) {
                            return false;
                        }
                        Chip chip = chipHelper.q;
                        if (virtualViewId == 0) {
                            return chip.performClick();
                        }
                        if (virtualViewId != 1) {
                            return false;
                        }
                        chip.playSoundEffect(0);
                        View.OnClickListener onClickListener = chip.s;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                        } else {
                            handled = false;
                        }
                        // Reports an event of type 1 for virtual id 1 when chip.D is set.
                        if (chip.D) {
                            chip.C.q(1, 1);
                        }
                        return handled;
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
                            helper.q(previousId, 65536);
                        }
                        helper.k = virtualViewId;
                        view.invalidate();
                        helper.q(virtualViewId, 32768);
                        return true;
                    }
                    handled = false;
                    return handled;
                }
                // Action 2 is passed to helper.j, and action 1 to helper.p.
                return helper.j(virtualViewId);
            }
            return helper.p(virtualViewId);
        }
        WeakHashMap weakHashMap = N_2.a;
        return view.performAccessibilityAction(action, arguments);
    }

    @Override
    public final L.e_2 t(int virtualViewId) {
        return new L.e_2(AccessibilityNodeInfo.obtain(this.n.n(virtualViewId).a));
    }

    @Override
    public final L.e_2 u(int focus) {
        b_2 helper = this.n;
        // Focus type 2 reads the accessibility-focused id k; any other type reads l. MIN_VALUE
        // means none.
        int focusedId = focus == 2 ? helper.k : helper.l;
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return t(focusedId);
    }
}
