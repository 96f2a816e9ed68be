/*
 * Runs when an InfoDialog is dismissed and clears the matching MainActivity field only if it still
 * refers to this listener's dialog. A newer sheet already stored in that field is left in place.
 */
package app.purchase;

import android.content.DialogInterface;

import app.sheet.InfoDialog;
import org.vellevia.ds.MainActivity;

/**
 * Clears the activity's reference to a sheet when it is dismissed. Mode 0 handles accountSheet; any
 * other mode handles actionSheet.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final MainActivity activity;
    public final InfoDialog dialog;

    public DismissListener(MainActivity mainActivity, InfoDialog infoDialog, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.dialog = infoDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // This is an identity check, so dismissing an older sheet after accountSheet has
                // been replaced does not clear the replacement.
                if (mainActivity.accountSheet == this.dialog) {
                    mainActivity.accountSheet = null;
                    return;
                }
                return;
            default:
                MainActivity owner = this.activity;
                if (owner.actionSheet == this.dialog) {
                    owner.actionSheet = null;
                    // Only the actionSheet case also turns autoPlay off; dismissing the account
                    // sheet leaves autoPlay unchanged.
                    owner.autoPlay = false;
                    return;
                }
                return;
        }
    }
}
