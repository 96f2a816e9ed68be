package A0;

import app.back.FrameExecutor;

/**
 * R8-merged Runnable lambdas chosen by kind. The tree builds only kind 13, the next-frame step of
 * app.back.FrameExecutor: it runs the pending task once.
 */
public final class c_2 implements Runnable {
    public final int kind;
    public final Object target;

    public c_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        FrameExecutor executor = (FrameExecutor) this.target;
        Runnable runnable = executor.pendingRunnable;
        if (runnable != null) {
            runnable.run();
            executor.pendingRunnable = null;
        }
    }
}
