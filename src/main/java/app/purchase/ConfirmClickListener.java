package app.purchase;

import android.content.DialogInterface;

import app.update.UpdateInfo;
import app.update.UpdateManager;
import org.vellevia.ds.MainActivity;

/**
 * Dialog button listener that starts installing the given update; both kinds do the same thing.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final UpdateInfo entry;
    public final UpdateManager group;

    public ConfirmClickListener(MainActivity mainActivity, UpdateInfo updateInfo, UpdateManager updateManager, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.entry = updateInfo;
        this.group = updateManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateManager updateManager = this.group;
        UpdateInfo updateInfo = this.entry;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The clicked button index is ignored; any button wired to this listener installs
                // the update.
                mainActivity.installUpdate(updateManager, updateInfo);
                return;
            default:
                mainActivity.installUpdate(updateManager, updateInfo);
                return;
        }
    }
}
