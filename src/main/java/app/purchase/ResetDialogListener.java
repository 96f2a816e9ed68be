/*
 * Dismiss handler that also dismisses the activity's actionSheet when one is set, nulls shareSheet
 * and shareViews, and calls updateLoadState(false) only while isBusy holds.
 */
package app.purchase;

import android.content.DialogInterface;

import org.vellevia.ds.MainActivity;

import app.dialog.ActiveDialog;

public final class ResetDialogListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public ResetDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        ActiveDialog activeDialog = mainActivity.actionSheet;
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        mainActivity.shareSheet = null;
        mainActivity.shareViews = null;
        // Skipped when not busy, so an idle load state is left as it is.
        if (mainActivity.isBusy) {
            mainActivity.updateLoadState(Boolean.FALSE);
        }
    }
}
