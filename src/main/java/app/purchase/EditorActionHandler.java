/*
 * Lets the keyboard submit an auth form: a done action or an Enter key event clicks the form's
 * submit button and reports the event as handled. Both classId branches behave the same.
 */
package app.purchase;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.binding.AuthFormViews;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int classId;
    public final AuthFormViews form;

    public EditorActionHandler(AuthFormViews authFormViews, int classId) {
        this.classId = classId;
        this.form = authFormViews;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        boolean handled = true;
        AuthFormViews form = this.form;
        switch (this.classId) {
            case 0:
                // IME action "done" (6) or the Enter key (66) submits the form.
                if (actionId != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    // Any other action, including a non-done action with a null key event, returns
                    // false and leaves the event to the default handling.
                    handled = false;
                } else {
                    form.submitButton.performClick();
                }
                return handled;
            default:
                if (actionId != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    handled = false;
                } else {
                    form.submitButton.performClick();
                }
                return handled;
        }
    }
}
