package listeners;

import android.view.View;

import app.cover.CoverListAdapter;

/**
 * Click listener of the cover lists' footer (kind 8): a tap on the retry footer runs the adapter's footer
 * callback, which loads the list again.
 */
public final class FooterRetryListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FooterRetryListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The target must be a CoverListAdapter, or the cast throws ClassCastException on the first
     * tap.
     */
    @Override
    public void onClick(View view) {
        ((CoverListAdapter) this.target).onLoadMore.invoke();
    }
}
