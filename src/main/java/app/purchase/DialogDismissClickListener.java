/*
 * View click listener that dismisses the AlertDialog it was built with. Both kind branches do the
 * same thing, so kind only tells instances apart.
 */
package app.purchase;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import org.vellevia.ds.MainActivity;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Held as the AppCompatDialog supertype, because dismiss is the only call made on it.
        AppCompatDialog activeDialog = this.dialog;
        switch (this.kind) {
            case 0:
                activeDialog.dismiss();
                return;
            default:
                activeDialog.dismiss();
                return;
        }
    }
}
