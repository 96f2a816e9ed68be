package appcompat;

import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The action-mode state of an appcompat delegate that the action-mode callback copy (shared.MergedHolder kind 20)
 * reads and clears; AppCompatDelegateImpl keeps it package-private.
 */
public class ActionModeState {
    public PopupWindow actionModePopup;
    public Window window;
    public Runnable showActionModePopup;
    /**
     * The fade listener reads this without a null check, so it must be set before a fade ends.
     */
    public ActionBarContextView actionModeView;
    public ActionMode actionMode;
    /**
     * Null when no fade runs. The fade listener clears it when the fade ends.
     */
    public ViewPropertyAnimatorCompat fadeAnim;
    public ViewGroup subDecor;

    /**
     * Called once the mode is gone; the platform back callback it would update belongs to the real
     * delegate, so this copy keeps no back state of its own.
     */
    public void updateBackInvokedCallbackState() {
    }
}
