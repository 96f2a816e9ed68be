package app.sheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.dialog.ActiveDialog;

/** The app's bottom sheet (the pay sheet and the other sheets that MainActivity keeps open). */
public class InfoDialog extends BottomSheetDialog implements ActiveDialog {
    /**
     * Adds no behaviour; implementing ActiveDialog is its only difference from BottomSheetDialog.
     */
    public InfoDialog(Context context) {
        super(context);
    }
}
