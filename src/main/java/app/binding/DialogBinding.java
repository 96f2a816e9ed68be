package app.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The website code dialog's views: the code input, the submit button and the message line. */
public final class DialogBinding {
    public final EditText input;
    public final TextView submitButton;
    public final TextView message;

    /**
     * Argument order differs from field order: the EditText is third, the message line fourth and
     * the submit button fifth.
     */
    public DialogBinding(LinearLayout root, TextView cancelText, EditText inputText, TextView messageText, TextView submitText) {
        this.input = inputText;
        this.message = messageText;
        this.submitButton = submitText;
    }
}
