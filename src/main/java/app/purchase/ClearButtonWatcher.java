/*
 * Keeps the search field's clear button in step with the text: after each edit it shows the button
 * when the field holds text and hides it when the field is empty.
 */
package app.purchase;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import org.vellevia.ds.MainActivity;

import app.binding.MainBinding;

public final class ClearButtonWatcher implements TextWatcher {
    public final MainActivity activity;

    public ClearButtonWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        MainBinding mainBinding = this.activity.binding;
        if (mainBinding != null) {
            // A null or empty field hides the button.
            mainBinding.closeButton.setVisibility((editable == null || editable.length() == 0) ? View.GONE : View.VISIBLE);
        } else {
            // Reached when the activity's binding is still null; the helper throws an
            // uninitialized-property error, so the throw after it is never reached.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * The other two watcher hooks do nothing; only the text after the edit decides the button's
     * visibility.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
