package app.back;

import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BackCallbackRegistrar implements LifecycleEventObserver {
    public final a.w_2 callbackHolder;
    public final g.i activity;

    public BackCallbackRegistrar(a.w_2 callbackHolder, g.i activity) {
        this.callbackHolder = callbackHolder;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        var callbackHolder = this.callbackHolder;
        var activity = this.activity;
        // Only ON_CREATE is handled. The dispatcher is stored before callbackHolder.d runs, so
        // that call can use it.
        if (event == Lifecycle.Event.ON_CREATE) {
            OnBackInvokedDispatcher invoker = BackDispatcherHelper.INSTANCE.dispatcherOf(activity);
            callbackHolder.e = invoker;
            callbackHolder.d(callbackHolder.g);
        }
    }
}
