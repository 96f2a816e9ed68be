package app.purchase;

import android.content.DialogInterface;

import app.account.EntrySource;
import org.vellevia.ds.MainActivity;

/**
 * Dialog button handler that opens the auth dialog on the register screen, keeping the source tab
 * it was built with.
 */
public final class RegisterDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EntrySource tab;

    public RegisterDialogClickListener(MainActivity activity, EntrySource tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        f2.k_2 companion = MainActivity.DS_INVITE_PATTERN;
        LoginMode nextScreen = LoginMode.REGISTER;
        this.activity.showAuthDialog(nextScreen, this.tab);
    }
}
