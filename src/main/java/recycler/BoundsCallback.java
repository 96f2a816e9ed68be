package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A LayoutManager's bounds callback for RecyclerView's ViewBoundsCheck (package-private there):
 * orientation 0 measures horizontally, 1 vertically; getParentStart() and getParentEnd() are the
 * parent's start and end inside its padding, getChildStart(view) and getChildEnd(view) a child's
 * start and end with its margins.
 */
public final class BoundsCallback {
    public final int orientation;
    public final RecyclerView.LayoutManager layoutManager;

    public BoundsCallback(int orientation, RecyclerView.LayoutManager layoutManager) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    public int getParentStart() {
        // Any orientation other than 0 is measured vertically.
        return this.orientation == 0 ? this.layoutManager.getPaddingLeft() : this.layoutManager.getPaddingTop();
    }

    public int getParentEnd() {
        // The end is measured from the parent's own start, so width 1080 with right padding 40
        // gives 1040.
        return this.orientation == 0 ? this.layoutManager.getWidth() - this.layoutManager.getPaddingRight() : this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
    }

    public int getChildStart(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Decorated edges include item decoration insets. The margin is then subtracted at the
        // start and added at the end, so the child's extent covers its decorations and margins.
        return this.orientation == 0 ? this.layoutManager.getDecoratedLeft(view) - params.leftMargin : this.layoutManager.getDecoratedTop(view) - params.topMargin;
    }

    public int getChildEnd(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return this.orientation == 0 ? this.layoutManager.getDecoratedRight(view) + params.rightMargin : this.layoutManager.getDecoratedBottom(view) + params.bottomMargin;
    }
}
