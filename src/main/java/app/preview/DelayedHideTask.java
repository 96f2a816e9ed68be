/*
 * A Runnable posted on the controller's handler that hides one piece of player UI after a delay.
 * The kind given at construction picks what it hides. Each kind checks state at run time, because
 * that state may have changed between posting and running.
 */
package app.preview;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedHideTask implements Runnable {

    public final int kind;

    public final PlaybackController controller;

    public DelayedHideTask(PlaybackController playbackController, int kind) {
        this.kind = kind;
        this.controller = playbackController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        PlaybackController playbackController = this.controller;
        switch (kind) {
            case 0:
                // The controls are hidden only while playing. If playback is paused by the time
                // this runs, they stay on screen, and this task does not post itself again.
                if (playbackController.isPlaying()) {
                    playbackController.controlsVisible = false;
                    playbackController.updateControlsVisibility();
                    return;
                }
                return;
            case 1:
                // The HUD is hidden whatever the current state is.
                View hud = playbackController.binding.playerHud;
                Intrinsics.checkNotNullExpressionValue(hud, "playerHud");
                hud.setVisibility(View.GONE);
                return;
            default:
                // If the user unlocked before the delay ran out, the lock button is left as it is.
                if (playbackController.locked) {
                    View touchLock = playbackController.binding.lockButton;
                    Intrinsics.checkNotNullExpressionValue(touchLock, "playerTouchLock");
                    touchLock.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
