/*
 * Keyboard action listener that turns an action key or Enter into a submit. Kind 0 clicks the
 * dialog's submit button, reusing its click handling. Any other kind calls submitSearch on the
 * activity. It returns true only when it acted, so other actions fall through to the default
 * handling.
 */
package app.purchase;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.binding.DialogBinding;
import org.vellevia.ds.MainActivity;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    // keyEvent may be null, so it is checked before its key code is read. An Enter
                    // key is accepted even when the action id differs.
                    if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                }
                ((DialogBinding) target).submitButton.performClick();
                return true;
            default:
                // This branch accepts the search action instead of the done action.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                }
                ((MainActivity) target).submitSearch();
                return true;
        }
    }
}
