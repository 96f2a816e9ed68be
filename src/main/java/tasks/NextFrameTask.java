package tasks;

import app.back.FrameExecutor;

/**
 * The next-frame step of app.back.FrameExecutor (kind 13): it runs the pending task once.
 */
public final class NextFrameTask implements Runnable {
    public final int kind;
    public final Object target;

    public NextFrameTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        FrameExecutor executor = (FrameExecutor) this.target;
        Runnable runnable = executor.pendingRunnable;
        // With nothing pending, the run does nothing.
        if (runnable != null) {
            runnable.run();
            // Cleared only after the task returns, so a task that throws stays pending.
            executor.pendingRunnable = null;
        }
    }
}
