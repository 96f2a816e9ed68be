/*
 * Player listener that keeps the controller's UI in step with the player. Each callback refreshes
 * the play/pause icon and re-evaluates auto-hide, because whether to hide depends on whether
 * playback is running.
 */
package app.preview;

import androidx.media3.common.Player;

public final class PlaybackProgressListener implements Player.Listener {

    public final PlaybackController controller;

    public PlaybackProgressListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean playing) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        playbackController.updateAutoHide();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        // Only a playback state change, such as buffering, ready or ended, also refreshes the
        // progress display.
        PlaybackController.updateProgress(playbackController);
        playbackController.updateAutoHide();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        playbackController.updateAutoHide();
    }
}
