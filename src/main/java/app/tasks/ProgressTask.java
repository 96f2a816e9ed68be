package app.tasks;

import app.preview.PlaybackController;

/**
 * The player controls' progress loop (kind 3, the only kind the controls post): refreshes the
 * time texts and the seek bar, then runs again in half a second while the controller has a player.
 */
public final class ProgressTask implements Runnable {
    public final int kind;
    public final PlaybackController controller;

    public ProgressTask(int kind, PlaybackController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // The texts refresh once more even without a player; only the repost depends on it.
        PlaybackController.updateProgress(controller);
        if (controller.player != null) {
            // Reposting this same instance lets removeCallbacks(this) stop the loop.
            controller.handler.postDelayed(this, 500L);
        }
    }
}
