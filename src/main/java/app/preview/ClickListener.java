/*
 * Routes a view click to one PlaybackController action, picked by the kind fixed at construction,
 * so one class can serve several buttons.
 */
package app.preview;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

    public final int kind;

    public final PlaybackController controller;

    public ClickListener(PlaybackController playbackController, int kind) {
        this.kind = kind;
        this.controller = playbackController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        PlaybackController playbackController = this.controller;
        // Kinds 0 and 1 both toggle play and pause. Kind 2 asks the fullscreen callback for the
        // opposite of the current fullscreen flag.
        switch (kind) {
            case 0:
                playbackController.togglePlayPause();
                return;
            case 1:
                playbackController.togglePlayPause();
                return;
            case 2:
                // Cleared before requesting the opposite of the current fullscreen state.
                playbackController.rotatedToFullscreen = false;
                playbackController.fullscreenCallback.invoke(Boolean.valueOf(!playbackController.fullscreen));
                return;
            // Every kind other than 0, 1 and 2 lands here and flips the lock flag through
            // setLocked.
            default:
                playbackController.setLocked(!playbackController.locked);
                return;
        }
    }
}
