/*
 * Dialog button listener that passes the stored UpdateManager and UpdateInfo to
 * MainActivity.installUpdate. Both kind branches make the same call, so the kind does not change
 * the outcome, and the index of the clicked button is ignored.
 */
package app.purchase;

import android.content.DialogInterface;

import app.update.UpdateInfo;
import app.update.UpdateManager;
import org.vellevia.ds.MainActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final UpdateInfo info;
    public final UpdateManager manager;

    public ConfirmClickListener(MainActivity mainActivity, UpdateInfo updateInfo, UpdateManager updateManager, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.info = updateInfo;
        this.manager = updateManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        UpdateManager updateManager = this.manager;
        UpdateInfo updateInfo = this.info;
        MainActivity mainActivity = this.activity;
        // The two branches are identical, so any kind value installs the update.
        switch (this.kind) {
            case 0:
                mainActivity.installUpdate(updateManager, updateInfo);
                return;
            default:
                mainActivity.installUpdate(updateManager, updateInfo);
                return;
        }
    }
}
