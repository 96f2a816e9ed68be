/*
 * Click listener that dismisses the InfoDialog it holds; both switch branches take the same
 * action, so the kind value does not change what a click does.
 */
package app.purchase;

import android.view.View;

import org.vellevia.ds.MainActivity;

import app.dialog.ActiveDialog;
import app.sheet.InfoDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final InfoDialog dialog;

    public DismissClickListener(InfoDialog infoDialog, int kind) {
        this.kind = kind;
        this.dialog = infoDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The InfoDialog is held through its ActiveDialog type, whose dismiss both branches call.
        ActiveDialog infoDialog = this.dialog;
        switch (this.kind) {
            case 0:
                infoDialog.dismiss();
                break;
            default:
                infoDialog.dismiss();
                break;
        }
    }
}
