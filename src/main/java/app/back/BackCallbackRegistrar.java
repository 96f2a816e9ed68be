package app.back;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BackCallbackRegistrar implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final ComponentActivity activity;

    public BackCallbackRegistrar(OnBackPressedDispatcher dispatcher, ComponentActivity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_CREATE is handled. The dispatcher is stored, then the back callback is
        // registered with it while the dispatcher has enabled callbacks.
        if (event == Lifecycle.Event.ON_CREATE) {
            OnBackInvokedDispatcher invoker = BackDispatcherHelper.INSTANCE.dispatcherOf(activity);
            dispatcher.setOnBackInvokedDispatcher(invoker);
        }
    }
}
