/*
 * Seek bar handler for the playback controller. The bar uses a 0–1000 scale of the duration. While
 * the thumb is dragged, only the time label follows it. The real player seek happens when the drag
 * ends. The userSeeking flag and the hide timer are managed around the drag so the controls stay
 * up while the user holds the thumb.
 */
package app.preview;

import android.widget.SeekBar;

import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PlaybackController controller;

    public SeekBarListener(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        // Progress changes made by code, such as a gesture seek setting the bar, do not rewrite
        // the label here.
        if (fromUser) {
            PlaybackController playbackController = this.controller;
            long duration = playbackController.getDuration();
            if (duration > 0) {
                // For example, progress 250 with duration 600000 shows 150000 ms. The long
                // multiply keeps the product from overflowing an int.
                playbackController.binding.positionText.setText(PlaybackController.formatTime((progress * duration) / 1000));
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        PlaybackController playbackController = this.controller;
        // The auto-hide is stopped for the drag so the controls cannot disappear under the finger.
        playbackController.userSeeking = true;
        playbackController.handler.removeCallbacks(playbackController.hideControlsTask);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        PlaybackController playbackController = this.controller;
        // The flag is cleared before seeking.
        playbackController.userSeeking = false;
        // A duration of 0 or less (unknown), or no player, skips the seek. The hide timer is still
        // re-armed below.
        long duration = playbackController.getDuration();
        if (duration > 0) {
            Player player = playbackController.player;
            if (player != null) {
                // The same scale is converted back: progress 250 of 1000 over 600000 ms seeks to
                // 150000.
                player.seekTo((seekBar.getProgress() * duration) / 1000);
            }
        }
        playbackController.scheduleHideControls();
    }
}
