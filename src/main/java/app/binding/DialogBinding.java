package app.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogBinding {
    public final EditText inputField;
    public final TextView hintText;
    public final TextView labelText;
    /** The names the website code dialog's callers read: the code input, the message line and the submit button. */
    public final EditText input;
    public final TextView message;
    public final TextView submitButton;
    public final TextView confirm;

    /**
     * Argument order differs from field order: the EditText is third, the label text fourth and
     * the hint text fifth.
     */
    public DialogBinding(LinearLayout linearLayout, TextView textView, EditText editText, TextView textView2, TextView textView3) {
        this.inputField = editText;
        this.labelText = textView2;
        this.hintText = textView3;
        this.input = editText;
        this.message = textView2;
        this.submitButton = textView3;
        this.confirm = textView3;
    }
}
