/*
 * Gives grid span sizes for the activity's cover lists, with classId choosing the adapter: 0 free,
 * 1 home, 2 related, and any other value purchased. Footer positions take 2 spans and all other
 * positions take 1.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.cover.CoverListAdapter;

public final class FooterSpanLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {
    public final int classId;
    public final MainActivity activity;

    public FooterSpanLookup(MainActivity mainActivity, int classId) {
        super();
        this.classId = classId;
        this.activity = mainActivity;
    }

    // Footer rows span both grid columns.
    @Override
    public final int getSpanSize(int position) {
        switch (this.classId) {
            case 0:
                CoverListAdapter coverListAdapter = this.activity.freeAdapter;
                // A null adapter makes every position a one-span item. E.g. with a footer at
                // position 10, positions 0 to 9 get 1 and position 10 gets 2, so the footer fills
                // its row.
                return (coverListAdapter != null && coverListAdapter.isFooterPosition(position)) ? 2 : 1;
            case 1:
                CoverListAdapter coverListAdapter2 = this.activity.homeAdapter;
                return (coverListAdapter2 != null && coverListAdapter2.isFooterPosition(position)) ? 2 : 1;
            case 2:
                CoverListAdapter coverListAdapter3 = this.activity.relatedAdapter;
                return (coverListAdapter3 != null && coverListAdapter3.isFooterPosition(position)) ? 2 : 1;
            default:
                CoverListAdapter coverListAdapter4 = this.activity.purchasedAdapter;
                return (coverListAdapter4 != null && coverListAdapter4.isFooterPosition(position)) ? 2 : 1;
        }
    }
}
