/*
 * Dismiss listener that clears MainActivity's record of an open dialog once that dialog closes.
 * Kind 2 clears confirmDialog, and every other kind clears authDialog. The field is nulled only
 * while it still refers to this same dialog.
 */
package app.purchase;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.vellevia.ds.MainActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DismissHandler(MainActivity mainActivity, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // This is a reference comparison. If a newer dialog has been stored since this one
                // opened, dismissing the old one leaves the newer one recorded.
                if (mainActivity.authDialog == this.dialog) {
                    mainActivity.authDialog = null;
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.authDialog == this.dialog) {
                    mainActivity2.authDialog = null;
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                // This is the only branch that tracks confirmDialog. Kinds 0, 1 and any value
                // other than 2 all work on authDialog.
                if (mainActivity3.confirmDialog == this.dialog) {
                    mainActivity3.confirmDialog = null;
                    return;
                }
                return;
            default:
                MainActivity mainActivity4 = this.activity;
                if (mainActivity4.authDialog == this.dialog) {
                    mainActivity4.authDialog = null;
                    return;
                }
                return;
        }
    }
}
