package app.purchase;

import androidx.recyclerview.widget.RecyclerView;

import org.vellevia.ds.MainActivity;

/**
 * Scroll listener; classId picks the behaviour and target is cast to match it.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int classId;
    public final Object target;

    public ScrollListener(int i, Object obj) {
        super();
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        switch (this.classId) {
            case 0:
                // Only downward scrolls (dy > 0) load more; the threshold is 6 items for the list
                // and feed, 4 for detail and refresh.
                if (i2 > 0) {
                    MainActivity mainActivity = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity, recyclerView, 6)) {
                        mainActivity.loadItems(false, null);
                    }
                }
                return;
            case 1:
                if (i2 > 0) {
                    MainActivity mainActivity2 = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity2, recyclerView, 6)) {
                        mainActivity2.loadFeed(false, null);
                    }
                }
                return;
            case 2:
                if (i2 > 0) {
                    MainActivity mainActivity3 = (MainActivity) this.target;
                    if (MainActivity.isNearEnd(mainActivity3, recyclerView, 4)) {
                        mainActivity3.loadRelated(false, null);
                    }
                }
                return;
            case 3:
                if (i2 > 0 && MainActivity.isNearEnd((MainActivity) this.target, recyclerView, 4)) {
                    MainActivity.refreshSafely$default((MainActivity) this.target, false, null, null, false, 14);
                }
                return;
            default: {
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                a1.l_2 scroller = (a1.l_2) this.target;
                int verticalRange = scroller.s.computeVerticalScrollRange();
                int height = scroller.r;
                int minimum = scroller.a;
                // A bar is shown only when the content overflows the view and the view is at least
                // the minimum size.
                scroller.t = verticalRange - height > 0 && height >= minimum;
                int horizontalRange = scroller.s.computeHorizontalScrollRange();
                int width = scroller.q;
                boolean horizontal = horizontalRange - width > 0 && width >= minimum;
                scroller.u = horizontal;
                boolean vertical = scroller.t;
                if (!vertical && !horizontal) {
                    if (scroller.v != 0) {
                        scroller.f(0);
                    }
                } else {
                    if (vertical) {
                        float size = height;
                        // Thumb centre scales the half-view point into the track, e.g. height
                        // 1000, offset 500, range 4000: (500+500)*1000/4000 = 250.
                        scroller.l = (int) ((size / 2.0F + verticalOffset) * size / verticalRange);
                        // Thumb length is height²/range, capped at the height: 1000*1000/4000 =
                        // 250.
                        scroller.k = Math.min(height, height * height / verticalRange);
                    }
                    if (scroller.u) {
                        float size = width;
                        scroller.o = (int) ((size / 2.0F + horizontalOffset) * size / horizontalRange);
                        scroller.n = Math.min(width, width * width / horizontalRange);
                    }
                    int state = scroller.v;
                    // States 0 and 1 move to 1 on scroll; other states are left as they are.
                    if (state == 0 || state == 1) {
                        scroller.f(1);
                    }
                }
                return;
            }
        }
    }
}
