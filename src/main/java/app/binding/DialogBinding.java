package app.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogBinding {
    public final EditText inputField;
    public final TextView hintText;
    public final TextView labelText;

    /**
     * Argument order differs from field order: the EditText is third, the label text fourth and
     * the hint text fifth.
     */
    public DialogBinding(LinearLayout linearLayout, TextView textView, EditText editText, TextView textView2, TextView textView3) {
        this.inputField = editText;
        this.labelText = textView2;
        this.hintText = textView3;
    }
}
