package app.purchase;

import android.content.DialogInterface;

import app.account.EntrySource;
import org.vellevia.ds.MainActivity;

/**
 * Dialog button handler that opens the auth dialog on the register screen, keeping the login source
 * it was built with.
 */
public final class RegisterDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EntrySource source;

    public RegisterDialogClickListener(MainActivity activity, EntrySource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginMode nextScreen = LoginMode.REGISTER;
        this.activity.showAuthDialog(nextScreen, this.source);
    }
}
