package backpress;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.OnBackPressedCallback;

/**
 * The piece of a back-press dispatcher that MainActivityCallback's other kinds call: its callbacks, and updateEnabledCallbacks(), which
 * works out again whether any of them is enabled.
 */
public class BackPressedDispatcher {
    public final List<OnBackPressedCallback> callbacks = new ArrayList<>();
    public boolean hasEnabledCallbacks;

    public void updateEnabledCallbacks() {
        boolean enabled = false;
        for (OnBackPressedCallback callback : callbacks) {
            // There is no early exit, so every callback is asked. An empty list leaves the flag
            // false.
            enabled |= callback.isEnabled();
        }
        hasEnabledCallbacks = enabled;
    }
}
