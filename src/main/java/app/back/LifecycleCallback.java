/*
 * Handles lifecycle events by kind, and each kind serves a different target. Kind 0 cancels the
 * decor view's pending input events when the activity stops. Kind 1 clears the view models and
 * tears down the activity's FrameExecutor on destroy. Any other kind opens state saving in a
 * SavedStateRegistry on start and closes it on stop. Every other event is ignored.
 */
package app.back;

import android.app.Activity;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public final class LifecycleCallback implements LifecycleEventObserver {
    public final Object target;
    public final int kind;

    public LifecycleCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // kind decides the target's type. 0 needs the activity, 1 its FrameExecutor and any other
        // kind a SavedStateRegistry, so a mismatch throws ClassCastException on the first event.
        switch (kind) {
            case 0 -> {
                Activity target = (ComponentActivity) this.target;
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = target.getWindow();
                    if (window != null) {
                        // peekDecorView returns null instead of creating a decor view, so a stop
                        // that comes before any view exists does nothing.
                        var decorView = window.peekDecorView();
                        if (decorView != null) decorView.cancelPendingInputEvents();
                    }
                }
            }
            case 1 -> {
                FrameExecutor executor = (FrameExecutor) this.target;
                ComponentActivity target = executor.activity;
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // View models survive a configuration change such as a rotation, and they are
                    // cleared only when the destroy is final.
                    if (!target.isChangingConfigurations()) target.getViewModelStore().clear();
                    Activity activity = executor.activity;
                    Window window = activity.getWindow();
                    // This drops any posted removal run of the executor before it fires, and the
                    // next line removes the draw listener at once, whether or not the deadline has
                    // passed.
                    window.getDecorView().removeCallbacks(executor);
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(executor);
                }
            }
            default -> {
                SavedStateRegistry target = (SavedStateRegistry) this.target;
                // State saving is allowed only between the owner's ON_START and its ON_STOP.
                if (event == Lifecycle.Event.ON_START) target.setAllowingSavingState$savedstate_release(true);
                else if (event == Lifecycle.Event.ON_STOP) target.setAllowingSavingState$savedstate_release(false);
            }
        }
    }
}
