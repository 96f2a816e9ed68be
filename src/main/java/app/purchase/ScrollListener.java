/*
 * Scroll listener whose classId chooses a behavior: 0 to 3 load more rows when a downward scroll
 * nears the end of a list, and any other value updates a fast scroller's need for scrollbars and
 * its thumb geometry. target holds a MainActivity or a FastScroller to match.
 */
package app.purchase;

import androidx.recyclerview.widget.RecyclerView;

import org.vellevia.ds.MainActivity;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int classId;
    public final Object target;

    public ScrollListener(int classId, Object target) {
        super();
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.classId) {
            case 0:
                // Only downward scrolls (positive dy) count, so upward or purely horizontal
                // scrolls never trigger a load. The threshold passed to isNearEnd is 6 for the
                // first two lists and 4 for the other two.
                if (dy > 0) {
                    MainActivity mainActivity = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity, recyclerView, 6)) {
                        mainActivity.loadItems(false, null);
                    }
                }
                return;
            case 1:
                if (dy > 0) {
                    MainActivity mainActivity2 = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity2, recyclerView, 6)) {
                        mainActivity2.loadFeed(false, null);
                    }
                }
                return;
            case 2:
                if (dy > 0) {
                    MainActivity mainActivity3 = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity3, recyclerView, 4)) {
                        mainActivity3.loadRelated(false, null);
                    }
                }
                return;
            case 3:
                if (dy > 0 && MainActivity.isNearEnd((MainActivity) this.target, recyclerView, 4)) {
                    MainActivity.refreshSafely$default((MainActivity) this.target, false, null, null, false, 14);
                }
                return;
            default: {
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                recycler.FastScroller scroller = (recycler.FastScroller) this.target;
                int verticalRange = scroller.recyclerView.computeVerticalScrollRange();
                int height = scroller.recyclerViewHeight;
                int minimum = scroller.scrollbarMinimumRange;
                // A bar is needed only when the content is longer than the view and the view is at
                // least scrollbarMinimumRange long. E.g. with range 3000 and minimum 200, a height
                // of 1000 needs a bar but a height of 150 does not.
                scroller.needVerticalScrollbar = verticalRange - height > 0 && height >= minimum;
                int horizontalRange = scroller.recyclerView.computeHorizontalScrollRange();
                int width = scroller.recyclerViewWidth;
                boolean horizontal = horizontalRange - width > 0 && width >= minimum;
                scroller.needHorizontalScrollbar = horizontal;
                boolean vertical = scroller.needVerticalScrollbar;
                // When neither bar is needed, a non-zero state is set back to 0. Otherwise state 0
                // or 1 becomes 1, and any other state is left as it is.
                if (!vertical && !horizontal) {
                    if (scroller.state != 0) {
                        scroller.setState(0);
                    }
                } else {
                    if (vertical) {
                        float size = height;
                        // The thumb center maps the middle of the visible window onto the track.
                        // E.g. height 1000, offset 500 and range 4000 give (500 + 500) * 1000 /
                        // 4000 = 250.
                        scroller.verticalThumbCenterY = (int) ((size / 2.0F + verticalOffset) * size / verticalRange);
                        // The thumb length is height squared over range, capped at height; with
                        // the same numbers, 1000 * 1000 / 4000 = 250.
                        scroller.verticalThumbHeight = Math.min(height, height * height / verticalRange);
                    }
                    if (scroller.needHorizontalScrollbar) {
                        float size = width;
                        // The horizontal thumb uses the same two formulas with the width and the
                        // horizontal offset.
                        scroller.horizontalThumbCenterX = (int) ((size / 2.0F + horizontalOffset) * size / horizontalRange);
                        scroller.horizontalThumbWidth = Math.min(width, width * width / horizontalRange);
                    }
                    int state = scroller.state;
                    if (state == 0 || state == 1) {
                        scroller.setState(1);
                    }
                }
                return;
            }
        }
    }
}
