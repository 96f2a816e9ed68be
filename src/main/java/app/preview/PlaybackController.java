/*
 * Drives the on-screen player controls for a Media3 Player on the main thread. setPlayer attaches
 * a listener to the current player and starts a repeating progress task on a main-looper Handler.
 * Separate delayed tasks hide the controls, the feedback HUD and the lock button. Which control
 * groups show is derived each time from four flags: controlsEnabled, locked, controlsVisible and
 * fullscreen. Until setPlayer runs, player is null, so seeking, toggling and progress updates do
 * nothing.
 */
package app.preview;

import org.vellevia.ds.R;
import android.view.View;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.binding.MainBinding;
import app.json.ActivityState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import app.tasks.ProgressTask;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackParameters;

import java.util.Locale;

import androidx.media3.common.Player;
import kotlin.ranges.RangesKt;

import org.vellevia.ds.MainActivity;

public final class PlaybackController {
    public final MainActivity activity;
    public final MainBinding binding;
    public final Function1 fullscreenCallback;
    public final Function0 entitlementState;
    /**
     * The handler is bound to the main looper, so every posted hide and progress task runs on the
     * UI thread where the views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public Player player;
    public boolean userSeeking;
    public GestureMode gestureMode = GestureMode.NONE;
    public long pendingSeekMillis = -1L;
    public boolean controlsEnabled = true;
    public boolean controlsVisible = true;
    public boolean locked;
    public boolean fullscreen;
    public float startBrightness = 0.5f;
    public long seekStartMillis;
    public int startVolume;
    public boolean gestureLocked;
    public float scrollDistanceX;
    public float scrollDistanceY;
    public boolean speedOverlayShown;
    public long lastTouchTime;
    public boolean rotatedToFullscreen;
    public GestureDetector gestureDetector;
    public GestureController gestureHandler;

    /**
     * Each DelayedHideTask is a distinct Runnable, told apart by its mode argument (0, 1 or 2).
     * Because of this, handler.removeCallbacks cancels only the matching pending hide.
     */
    public final DelayedHideTask hideControlsTask = new DelayedHideTask(this, 0);
    public final DelayedHideTask hideFeedbackTask = new DelayedHideTask(this, 1);
    public final DelayedHideTask hideLockTask = new DelayedHideTask(this, 2);
    public final ProgressTask updateProgressTask = new ProgressTask(3, this);
    public final PlaybackProgressListener playerListener = new PlaybackProgressListener(this);

    public PlaybackController(MainActivity activity, MainBinding binding, Function1 fullscreenCallback, Function0 entitlementState) {
        this.activity = activity;
        this.binding = binding;
        this.fullscreenCallback = fullscreenCallback;
        this.entitlementState = entitlementState;
        this.audioManager = activity.getSystemService(AudioManager.class);
    }

    /**
     * The target is clamped to [0, duration] when the duration is known, and only to at least 0
     * when it is not. For example, a position of 58000 with delta +10000 and duration 60000 seeks
     * to 60000. A position of 5000 with delta -10000 seeks to 0. Showing the controls afterwards
     * restarts their auto-hide timer.
     */
    public static final void seekBy(PlaybackController controller, long deltaMs) {
        Player player = controller.player;
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long target = RangesKt.coerceAtLeast(player.getCurrentPosition() + deltaMs, 0L);
        // -9223372036854775807L marks an unknown duration
        if (duration > 0 && duration != C.TIME_UNSET) {
            target = target <= duration ? target : duration;
        }
        player.seekTo(target);
        controller.showControls();
    }

    public static final void updateProgress(PlaybackController controller) {
        // Updates are skipped while the user drags the seek bar or performs a seek gesture, so the
        // periodic update does not overwrite the position being previewed.
        if (controller.userSeeking || controller.gestureMode == GestureMode.SEEK) {
            return;
        }
        Player player = controller.player;
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long position = RangesKt.coerceAtLeast(player.getCurrentPosition(), 0L);
        MainBinding binding = controller.binding;
        if (duration > 0 && duration != C.TIME_UNSET) {
            binding.durationText.setText(formatTime(duration));
            // Progress is expressed in thousandths of the duration. For example, a position of
            // 30000 ms in a 120000 ms video gives 250, and buffered progress is scaled the same
            // way.
            int progress = (int)((position * 1000L) / duration);
            ProgressBar progressBar = binding.progressBar;
            progressBar.setProgress(progress);
            long buffered = RangesKt.coerceAtLeast(player.getBufferedPosition(), 0L);
            int secondary = (int)((buffered * 1000L) / duration);
            progressBar.setSecondaryProgress(secondary);
        } else {
            binding.durationText.setText("00:00");
            ProgressBar progressBar = binding.progressBar;
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        binding.positionText.setText(formatTime(position));
    }

    /**
     * Formats milliseconds as m:ss with hours added only when present. For example, 3725000 ms
     * gives 3725 s and "1:02:05", 65000 gives "01:05", and negative input clamps to "00:00".
     * Locale.US keeps ASCII digits.
     */
    public static String formatTime(long millis) {
        long totalSeconds = RangesKt.coerceAtLeast(millis / 1000L, 0L);
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        return hours > 0L
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Precedence runs from disabled, to locked, to the controlsVisible flag. The extra control
     * groups and the lock button appear only in fullscreen.
     */
    public final void updateControlsVisibility() {
        if (!this.controlsEnabled) {
            this.binding.extraControlsPrimary.setVisibility(View.GONE);
            this.binding.extraControlsSecondary.setVisibility(View.GONE);
            this.binding.primaryControls.setVisibility(View.GONE);
            this.binding.secondaryControls.setVisibility(View.GONE);
            this.binding.centerPlayButton.setVisibility(View.GONE);
            this.binding.lockButton.setVisibility(View.GONE);
            // The caption row is touched only in fullscreen, so outside fullscreen its visibility
            // is left as it was.
            if (this.fullscreen) {
                this.binding.extraControlsCaption.setVisibility(View.GONE);
            }
            return;
        }
        // The locked branch leaves lockButton untouched, so setLocked and hideLockTask alone
        // decide whether the lock button shows.
        if (this.locked) {
            this.binding.extraControlsPrimary.setVisibility(View.GONE);
            this.binding.extraControlsSecondary.setVisibility(View.GONE);
            this.binding.primaryControls.setVisibility(View.GONE);
            this.binding.secondaryControls.setVisibility(View.GONE);
            this.binding.centerPlayButton.setVisibility(View.GONE);
            this.binding.extraControlsCaption.setVisibility(View.GONE);
            return;
        }
        boolean visible = this.controlsVisible;
        this.binding.primaryControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.binding.secondaryControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.binding.extraControlsPrimary.setVisibility((visible && this.fullscreen) ? View.VISIBLE : View.GONE);
        this.binding.extraControlsSecondary.setVisibility((visible && this.fullscreen) ? View.VISIBLE : View.GONE);
        this.binding.lockButton.setVisibility((visible && this.fullscreen) ? View.VISIBLE : View.GONE);
        if (this.fullscreen) {
            this.binding.extraControlsCaption.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        updatePlayPauseIcon();
    }

    /**
     * Nothing happens when the same player is passed again. Otherwise the listener moves from the
     * old player to the new one, so only one player reports events. session.player must be
     * non-null because addListener is called on it unconditionally.
     */
    public final void setPlayer(ActivityState session) {
        Player current = this.player;
        Player next = session.player;
        if (current == next) {
            return;
        }
        PlaybackProgressListener listener = this.playerListener;
        if (current != null) {
            current.removeListener(listener);
        }
        this.player = next;
        next.addListener(listener);
        updatePlayPauseIcon();
        Handler handler = this.handler;
        ProgressTask task = this.updateProgressTask;
        // Removing the task before posting it keeps at most one copy of the progress task queued,
        // even across repeated player swaps.
        handler.removeCallbacks(task);
        handler.post(task);
        updateAutoHide();
    }

    /**
     * Returns 0 when there is no player or when the duration is unknown or non-positive, so
     * callers can test for a positive value.
     */
    public final long getDurationMillis() {
        Player player = this.player;
        long duration = 0L;
        if (player != null) {
            long value = player.getDuration();
            if (value > 0L && value != C.TIME_UNSET) {
                duration = value;
            }
        }
        return duration;
    }

    public final void scheduleHideFeedback() {
        this.handler.removeCallbacks(this.hideFeedbackTask);
        // Repeated calls push the hide back, so the HUD disappears 700 ms after the last call.
        this.handler.postDelayed(this.hideFeedbackTask, 700L);
    }

    public final boolean isActivelyPlaying() {
        Player player = this.player;
        if (player == null) {
            return false;
        }
        // playWhenReady stays true while buffering, so buffering counts as playing here. An ended
        // player does not count as playing.
        return player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * Any pending hide is always cancelled first. A new 3500 ms hide is queued only while playing
     * with controls enabled and unlocked, so paused controls stay on screen.
     */
    public final void scheduleAutoHide() {
        this.handler.removeCallbacks(this.hideControlsTask);
        if (isActivelyPlaying() && this.controlsEnabled && !this.locked) {
            this.handler.postDelayed(this.hideControlsTask, 3500L);
        }
    }

    /**
     * Locking hides the controls and the spinner, shows the lock button with the locked icon, and
     * hides that button after 3500 ms. Unlocking swaps the icon back and shows the controls;
     * showControls returns early while controls are disabled.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
        Context context = this.activity;
        MainBinding binding = this.binding;
        if (locked) {
            this.controlsVisible = false;
            updateControlsVisibility();
            binding.bufferingIndicator.setVisibility(View.GONE);
            ImageButton lockButton = binding.lockButton;
            lockButton.setImageResource(R.drawable.ic_player_locked);
            lockButton.setContentDescription(context.getString(R.string.player_unlock));
            binding.lockButton.setVisibility(View.VISIBLE);
            this.handler.removeCallbacks(this.hideLockTask);
            this.handler.postDelayed(this.hideLockTask, 3500L);
        } else {
            binding.lockButton.setImageResource(R.drawable.ic_player_unlocked);
            binding.lockButton.setContentDescription(context.getString(R.string.player_lock));
            showControls();
            updatePlayPauseIcon();
        }
    }

    public final void showControls() {
        if (!this.controlsEnabled) {
            return;
        }
        this.controlsVisible = true;
        updateControlsVisibility();
        scheduleAutoHide();
    }

    /**
     * A null icon hides the icon view. Cancelling the pending hide keeps the HUD up until
     * scheduleHideFeedback is called.
     */
    public final void showFeedback(Integer iconRes, String text) {
        MainBinding binding = this.binding;
        if (iconRes == null) {
            binding.feedbackIcon.setVisibility(View.GONE);
        } else {
            binding.feedbackIcon.setImageResource(iconRes);
            binding.feedbackIcon.setVisibility(View.VISIBLE);
        }
        binding.feedbackText.setText(text);
        binding.playerHud.setVisibility(View.VISIBLE);
        this.handler.removeCallbacks(this.hideFeedbackTask);
    }

    /**
     * Calling this is idempotent: it acts only while the speed overlay is shown, then restores
     * normal speed 1.0 and hides the indicator.
     */
    public final void endSpeedBoost() {
        if (!this.speedOverlayShown) {
            return;
        }
        this.speedOverlayShown = false;
        Player player = this.player;
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(1.0F));
        }
        this.binding.speedIndicator.setVisibility(View.GONE);
    }

    /**
     * The height falls back to the root frame when the video container is not laid out yet, and
     * the result is never below 1, so callers can divide by it.
     */
    public final int gestureAreaHeight() {
        MainBinding binding = this.binding;
        int height = binding.videoContainer.getHeight();
        if (height > 0) {
            return height;
        }
        int fallback = binding.rootFrame.getHeight();
        return fallback < 1 ? 1 : fallback;
    }

    public final int gestureAreaWidth() {
        MainBinding binding = this.binding;
        int width = binding.videoContainer.getWidth();
        if (width > 0) {
            return width;
        }
        int fallback = binding.rootFrame.getWidth();
        return fallback < 1 ? 1 : fallback;
    }

    /**
     * When not playing, the pending hide is cancelled and the controls are forced visible, unless
     * they are disabled or locked.
     */
    public final void updateAutoHide() {
        if (isActivelyPlaying()) {
            scheduleAutoHide();
        } else {
            this.handler.removeCallbacks(this.hideControlsTask);
            if (this.controlsEnabled && !this.locked) {
                this.controlsVisible = true;
                updateControlsVisibility();
            }
        }
    }

    /**
     * There are three cases. An ended player restarts from 0, a player that wants to play is
     * paused, and otherwise playback starts. Each case then shows the controls.
     */
    public final void togglePlayback() {
        Player player = this.player;
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            // restart from the beginning once playback has ended
            player.seekTo(0L);
            player.play();
        } else if (player.getPlayWhenReady()) {
            player.pause();
        } else {
            player.play();
        }
        showControls();
    }

    /**
     * The spinner shows during buffering only when controls are enabled. The center play button
     * needs controls enabled and unlocked, no buffering, and either a paused or an ended player.
     * For example, an ended player with playWhenReady true shows the play icon and the center
     * button.
     */
    public final void updatePlayPauseIcon() {
        Player player = this.player;
        int playbackState = player != null ? player.getPlaybackState() : Player.STATE_IDLE;
        boolean showSpinner = playbackState == Player.STATE_BUFFERING;
        boolean isPlaying = player != null && player.getPlayWhenReady();
        boolean isEnded = playbackState == Player.STATE_ENDED;
        boolean showPlayButton = !isPlaying || isEnded;
        this.binding.bufferingIndicator.setVisibility((this.controlsEnabled && showSpinner) ? View.VISIBLE : View.GONE);
        this.binding.centerPlayButton.setVisibility((!this.controlsEnabled || this.locked || !showPlayButton || showSpinner) ? View.GONE : View.VISIBLE);
        ImageButton imageButton = this.binding.playPauseButton;
        imageButton.setImageResource((isPlaying && !isEnded) ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        imageButton.setContentDescription(this.activity.getString((isPlaying && !isEnded) ? R.string.player_pause : R.string.player_play));
    }

    // The names the helpers (ClickListener, GestureController, SeekBarListener, DelayedHideTask) call.
    public final long getDuration() {
        return getDurationMillis();
    }

    public final int getVideoHeight() {
        return gestureAreaHeight();
    }

    public final int getVideoWidth() {
        return gestureAreaWidth();
    }

    public final void togglePlayPause() {
        togglePlayback();
    }

    public final boolean isPlaying() {
        return isActivelyPlaying();
    }

    public final void scheduleHideControls() {
        scheduleAutoHide();
    }
}
