/*
 * Layout listener with two roles chosen by classId. With 0 it runs once, after the first layout
 * pass, and tells the main activity that its layout is ready.
 */
package app.purchase;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.vellevia.ds.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int classId;
    public final Object target;

    public LayoutChangeListener(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Object target = this.target;
        switch (this.classId) {
            case 0:
                // Removing itself first stops later layout changes from calling onLayoutReady
                // again.
                view.removeOnLayoutChangeListener(this);
                ((MainActivity) target).onLayoutReady();
                return;
            default:
                ((BottomAppBar.Behavior) target).getClass();
                throw null;
        }
    }
}
