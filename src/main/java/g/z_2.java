package g;

import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The action-mode state of an appcompat delegate that the action-mode callback copy (A0.f_2 kind 20)
 * reads and clears; AppCompatDelegateImpl keeps it package-private. H the popup, w the window, I the
 * task that shows the popup, G_3 the mode's view, F the mode, J the running fade, L the sub-decor.
 */
public class z_2 {
    public PopupWindow H;
    public Window w;
    public Runnable I;
    public ActionBarContextView G_3;
    public ActionMode F;
    public ViewPropertyAnimatorCompat J;
    public ViewGroup L;

    /**
     * Called once the mode is gone; the platform back callback it would update belongs to the real
     * delegate, so this copy keeps no back state of its own.
     */
    public void H() {
    }
}
