package app.purchase;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.vellevia.ds.MainActivity;

/**
 * Listener for layout changes; branch 0 fires once, then removes itself.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int classId;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        Object target = this.target;
        switch (this.classId) {
            case 0:
                // Removed before the callback so onLayoutReady runs only once, even if it triggers
                // another layout.
                view.removeOnLayoutChangeListener(this);
                ((MainActivity) target).onLayoutReady();
                return;
            default:
                ((BottomAppBar.Behavior) target).getClass();
                throw null;
        }
    }
}
