package listeners;

import android.app.Activity;
import android.view.View;

/** The proxy screen's close button (kind 9): the screen finishes. */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public CloseClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Every click finishes the activity, whatever kind was given.
        activity.finish();
    }
}
