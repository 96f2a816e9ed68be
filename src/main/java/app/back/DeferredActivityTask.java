package app.back;

import androidx.activity.ComponentActivity;

import java.util.Objects;

public final class DeferredActivityTask implements Runnable {
    public final ComponentActivity activity;
    public final int kind;

    public DeferredActivityTask(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind 0 refreshes the options menu. Any other kind runs the activity's own back handling.
        switch (kind) {
            case 0 -> activity.invalidateOptionsMenu();
            default -> {
                // Known failures once the state is saved or the host is gone are ignored.
                try {
                    activity.onBackPressed();
                } catch (IllegalStateException e) {
                    // Only these exact messages are swallowed. Any other message, including
                    // changed platform wording, is rethrown.
                    if (!Objects.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    // This exact message is ignored. Any other NullPointerException propagates.
                    if (!Objects.equals(e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
            }
        }
    }
}
