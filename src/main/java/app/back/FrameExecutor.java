/*
 * Runs a submitted Runnable on a later draw of the activity's decor view, then detaches itself as
 * a draw listener. It detaches once the activity has reported being fully drawn, or once ten
 * seconds have passed with nothing pending. execute stores the task, replacing any task not yet
 * run, and then either invalidates the decor view or posts a tasks.NextFrameTask for the next
 * animation frame. onDraw runs and clears the stored task, and run removes this object from the
 * decor view's draw listeners.
 */
package app.back;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.ComponentActivity;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class FrameExecutor implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public final ComponentActivity activity;
    public final long deadlineMillis;
    public Runnable pendingRunnable;
    public boolean invalidateOnly;

    public FrameExecutor(ComponentActivity activity) {
        this.activity = activity;
        // This is ten seconds of uptime from construction: an executor built at uptime 5000 ms
        // treats a draw after 15000 ms with no pending task as timed out.
        deadlineMillis = SystemClock.uptimeMillis() + 10000L;
    }

    @Override
    public final void execute(Runnable runnable) {
        pendingRunnable = runnable;
        View decorView = activity.getWindow().getDecorView();
        if (invalidateOnly) {
            // invalidate must be called on the UI thread; from any other thread, postInvalidate
            // queues the same request.
            if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            decorView.postOnAnimation(new tasks.NextFrameTask(13, this));
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            runnable.run();
            pendingRunnable = null;
            var fullyDrawnRegistry = activity.getFullyDrawnReporter();
            boolean ready;
            // The reporter reads its ready flag under its own lock.
            synchronized (fullyDrawnRegistry) {
                ready = fullyDrawnRegistry.isFullyDrawnReported();
            }
            if (ready) {
                invalidateOnly = false;
                // Detaching is posted rather than done here because ViewTreeObserver refuses to
                // remove a draw listener while it is dispatching onDraw.
                activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > deadlineMillis) {
            invalidateOnly = false;
            activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
