package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list's scroll bars, as ScrollListener's other kind sizes them: the list, its width and height, the
 * least size that shows a bar, the thumbs' lengths and centres, whether each bar shows and the state
 * (0 hidden, 1 visible).
 */
public final class FastScroller {
    public RecyclerView recyclerView;
    public int recyclerViewWidth;
    public int recyclerViewHeight;
    public int scrollbarMinimumRange;
    public int verticalThumbHeight;
    public int verticalThumbCenterY;
    public int horizontalThumbWidth;
    public int horizontalThumbCenterX;
    public boolean needVerticalScrollbar;
    public boolean needHorizontalScrollbar;
    public int state;

    /** Sets the state and redraws the list. */
    public void setState(int state) {
        this.state = state;
        // The list redraws after every state change, even when the state is unchanged; it throws
        // NullPointerException if recyclerView was never set.
        recyclerView.invalidate();
    }
}
