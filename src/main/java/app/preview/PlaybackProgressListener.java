package app.preview;

import androidx.media3.common.Player;

/**
 * Keeps the play icon and auto-hide in step with player changes.
 */
public final class PlaybackProgressListener implements Player.Listener {

    public final PlaybackController controller;

    public PlaybackProgressListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override // app.config.PlayerListener
    public final void onIsPlayingChanged(boolean playing) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        playbackController.updateAutoHide();
    }

    @Override // app.config.PlayerListener
    public final void onPlaybackStateChanged(int i) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        // Only state changes also refresh the progress display.
        PlaybackController.updateProgress(playbackController);
        playbackController.updateAutoHide();
    }

    @Override // app.config.PlayerListener
    public final void onPlayWhenReadyChanged(boolean flag, int i) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        playbackController.updateAutoHide();
    }
}
