package app.preview;

import app.config.PlayerListener;

/**
 * Keeps the play icon and auto-hide in step with player changes.
 */
public final class PlaybackProgressListener implements PlayerListener {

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
    public final void onPositionDiscontinuity(int i, boolean flag) {
        PlaybackController playbackController = this.controller;
        playbackController.updatePlayPauseIcon();
        playbackController.updateAutoHide();
    }
}
