/*
 * Binds the login and register dialog: inflate builds layout dialog_auth, and the constructor
 * looks up the title, the three inputs, the message line and the submit button once by id, so
 * callers read and wire them through these fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.vellevia.ds.R;

/**
 * View binding of the login and register (bind) dialog, layout dialog_auth.
 */
public final class AuthFormViews {
    public final LinearLayout root;
    public final TextView titleText;
    public final EditText phoneInput;
    public final EditText passwordInput;
    public final EditText confirmInput;
    public final TextView messageView;
    public final TextView submitButton;

    public AuthFormViews(LinearLayout root) {
        this.root = root;
        this.titleText = root.findViewById(R.id.authTitle);
        this.phoneInput = root.findViewById(R.id.phoneInput);
        this.passwordInput = root.findViewById(R.id.passwordInput);
        this.confirmInput = root.findViewById(R.id.confirmInput);
        this.messageView = root.findViewById(R.id.authMessage);
        this.submitButton = root.findViewById(R.id.authSubmit);
    }

    public static AuthFormViews inflate(LayoutInflater inflater) {
        // With a null parent the root stays unattached until the caller puts it in its dialog; the
        // cast requires the layout's root to be a LinearLayout.
        return new AuthFormViews((LinearLayout) inflater.inflate(R.layout.dialog_auth, null, false));
    }
}
