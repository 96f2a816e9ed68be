/*
 * Turns touch gestures on the player surface into playback actions by writing into the shared
 * PlaybackController. onDown resets the per-touch scroll sums and mode and records where a seek
 * would start. onScroll then commits to a single mode once the drag passes 24 px and keeps
 * applying only that mode for the rest of the touch. A horizontal drag seeks. A vertical drag on
 * the left half sets window brightness, and on the right half sets music volume. Taps show or hide
 * controls, double taps seek or toggle play, and a long press switches to double speed.
 */
package app.preview;

import org.vellevia.ds.R;
import android.view.View;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.binding.MainBinding;

import androidx.media3.common.PlaybackParameters;

import kotlin.NoWhenBranchMatchedException;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.Player;

import org.vellevia.ds.MainActivity;

import java.util.Arrays;
import java.util.Locale;

public final class GestureController extends GestureDetector.SimpleOnGestureListener {

    public final PlaybackController controller;

    public GestureController(PlaybackController playbackController) {
        super();
        this.controller = playbackController;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlaybackController playbackController = this.controller;
        // The sums and mode are per-touch state, so a new touch must clear them before onScroll
        // adds to them.
        playbackController.scrollDistanceX = 0.0f;
        playbackController.scrollDistanceY = 0.0f;
        playbackController.gestureMode = GestureMode.NONE;
        Player player = playbackController.player;
        // The seek start is clamped to 0 or more. Without a player the seek start is 0.
        playbackController.seekStartMillis = player != null ? RangesKt.coerceAtLeast(player.getCurrentPosition(), 0L) : 0L;
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        PlaybackController playbackController = this.controller;
        // Scroll gestures are ignored while locked or while the double-speed overlay is shown.
        // Without the first event there is no start x to choose a side from.
        if (playbackController.locked || playbackController.speedOverlayShown || e1 == null) {
            return false;
        }
        // GestureDetector reports distance as previous minus current position. A drag up or to the
        // left therefore adds positive values.
        playbackController.scrollDistanceX += distanceX;
        playbackController.scrollDistanceY += distanceY;
        MainActivity activity = playbackController.activity;
        AudioManager audioManager = playbackController.audioManager;
        if (playbackController.gestureMode == GestureMode.NONE) {
            // Below 24 px on both axes, no mode is chosen yet, so small jitter neither seeks nor
            // changes levels.
            if (Math.abs(playbackController.scrollDistanceX) < 24.0f && Math.abs(playbackController.scrollDistanceY) < 24.0f) {
                return true;
            }
            // The larger axis wins. For example, sums of (30, 10) pick SEEK. Sums of (10, 30) pick
            // brightness or volume depending on where the touch began.
            if (Math.abs(playbackController.scrollDistanceX) > Math.abs(playbackController.scrollDistanceY)) {
                playbackController.gestureMode = GestureMode.SEEK;
            } else if (e1.getX() < playbackController.getVideoWidth() / 2.0f) {
                float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
                // A negative window brightness means no override is set, and NaN also fails this
                // test. In that case the system setting is read instead.
                if (!(screenBrightness >= 0.0f)) {
                    // This fallback is used if the setting cannot be read. 128/255 gives about
                    // 0.50.
                    int systemBrightness = 128;
                    try {
                        systemBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
                    } catch (Exception unused) {
                    }
                    // The system setting is on a 0–255 scale. It is converted to the 0–1 window
                    // scale.
                    screenBrightness = RangesKt.coerceIn(systemBrightness / 255.0f, 0.0f, 1.0f);
                }
                // startBrightness holds the brightness at gesture start for the brightness branch.
                playbackController.startBrightness = screenBrightness;
                playbackController.gestureMode = GestureMode.BRIGHTNESS;
            } else {
                // The volume at the start of the gesture is the base that later drags are added
                // to. It is 0 without an AudioManager.
                playbackController.startVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
                playbackController.gestureMode = GestureMode.VOLUME;
            }
            // Once a mode is chosen, the pending auto-hide is cancelled so the controls do not
            // vanish during the drag.
            playbackController.handler.removeCallbacks(playbackController.hideControlsTask);
        }
        // The ordinals follow GestureMode order: 1 is SEEK, 2 is VOLUME, 3 is BRIGHTNESS. The mode
        // cannot be NONE here, because the block above either returned or set a mode.
        int ordinal = playbackController.gestureMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // A drag over the full view height changes brightness by 1.0. For example, a
                    // start of 0.40 plus an upward drag of a quarter of the height gives 0.65,
                    // shown as "65%".
                    float brightnessDelta = playbackController.scrollDistanceY / playbackController.getVideoHeight();
                    float brightness = RangesKt.coerceIn(playbackController.startBrightness + brightnessDelta, 0.0f, 1.0f);
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    attributes.screenBrightness = RangesKt.coerceIn(brightness, 0.0f, 1.0f);
                    activity.getWindow().setAttributes(attributes);
                    float percent = brightness * 100;
                    if (Float.isNaN(percent)) {
                        throw new IllegalArgumentException("Cannot round NaN value.");
                    }
                    playbackController.showFeedback(Integer.valueOf(R.drawable.ic_player_brightness), Math.round(percent) + "%");
                } else {
                    // A maximum of 0 means no AudioManager or no usable stream. The check also
                    // keeps the percent division below from dividing by zero.
                    int streamMaxVolume = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
                    if (streamMaxVolume > 0) {
                        // A full-height drag covers the whole volume range. For example, with max
                        // 15, start 5 and a drag up a third of the height, the delta is 5, the
                        // volume becomes 10, and "66%" is shown.
                        float volumeDelta = (playbackController.scrollDistanceY / playbackController.getVideoHeight()) * streamMaxVolume;
                        float startVolume = playbackController.startVolume;
                        if (Float.isNaN(volumeDelta)) {
                            throw new IllegalArgumentException("Cannot round NaN value.");
                        }
                        int volume = RangesKt.coerceIn(Math.round(startVolume + volumeDelta), 0, streamMaxVolume);
                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        }
                        playbackController.showFeedback(Integer.valueOf(R.drawable.ic_player_volume), (volume * 100) / streamMaxVolume + "%");
                    }
                }
            } else {
                // A duration of 0 or less (unknown) leaves seeking inactive.
                long duration = playbackController.getDuration();
                if (duration > 0) {
                    // A full-width drag seeks at most 4 minutes, or the whole clip if it is
                    // shorter.
                    float span = Math.min(duration, 240000L);
                    // The sign is flipped so that dragging right moves forward. For example, with
                    // width 1000, duration 600000 and start 30000, a 250 px right drag adds 60000,
                    // giving a target of 90000.
                    float seekOffset = -playbackController.scrollDistanceX / playbackController.getVideoWidth() * span;
                    long target = RangesKt.coerceIn((long) (playbackController.seekStartMillis + seekOffset), 0L, duration);
                    // Only a pending target is stored, and no seek is issued here. The seek bar
                    // and time label show the pending target.
                    playbackController.pendingSeekMillis = target;
                    // Progress is on a 0–1000 scale of the duration. In the example above, 90000
                    // of 600000 gives 150, the same scale SeekBarListener reads back.
                    playbackController.binding.seekBar.setProgress((int) ((target * 1000) / duration));
                    playbackController.binding.positionText.setText(PlaybackController.formatTime(playbackController.pendingSeekMillis));
                    String formatTime = PlaybackController.formatTime(playbackController.pendingSeekMillis);
                    playbackController.showFeedback(null, formatTime + " / " + PlaybackController.formatTime(duration));
                }
            }
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlaybackController playbackController = this.controller;
        if (playbackController.locked) {
            return true;
        }
        // The view is split into thirds. With width 900, a tap at x below 300 goes back 10 s, x
        // above 600 goes forward 10 s, and the middle toggles play.
        float third = playbackController.getVideoWidth() / 3.0f;
        if (motionEvent.getX() < third) {
            PlaybackController.seekBy(playbackController, -10000L);
            playbackController.showFeedback(null, "-10 \u79d2");
            playbackController.scheduleHideFeedback();
        } else if (motionEvent.getX() > third * 2.0f) {
            PlaybackController.seekBy(playbackController, 10000L);
            playbackController.showFeedback(null, "+10 \u79d2");
            playbackController.scheduleHideFeedback();
        } else {
            playbackController.togglePlayPause();
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlaybackController playbackController = this.controller;
        if (playbackController.locked) {
            return;
        }
        Player player = playbackController.player;
        // Without a player there is no speed to change. An overlay already shown is not set up
        // again.
        if (player == null || playbackController.speedOverlayShown) {
            return;
        }
        // This flag also makes onScroll ignore drags while double speed is active.
        playbackController.speedOverlayShown = true;
        player.setPlaybackParameters(new PlaybackParameters(2.0f));
        MainBinding mainBinding = playbackController.binding;
        // The speed label is formatted with Locale.US, so the decimal point stays a dot, for
        // example "2.0X".
        mainBinding.speedIndicator.setText(playbackController.activity.getString(R.string.player_speed, String.format(Locale.US, "%.1fX", Arrays.copyOf(new Object[]{Float.valueOf(2.0f)}, 1))));
        mainBinding.speedIndicator.setVisibility(View.VISIBLE);
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlaybackController playbackController = this.controller;
        // While locked, a tap only reveals the lock button. The old hide is removed first so a
        // single hide runs 3.5 s after the latest tap.
        if (playbackController.locked) {
            playbackController.binding.lockButton.setVisibility(View.VISIBLE);
            Handler handler = playbackController.handler;
            DelayedHideTask delayedHideTask = playbackController.hideLockTask;
            handler.removeCallbacks(delayedHideTask);
            handler.postDelayed(delayedHideTask, 3500L);
        } else if (playbackController.controlsVisible) {
            if (playbackController.isPlaying()) {
                playbackController.controlsVisible = false;
                playbackController.updateControlsVisibility();
            }
        } else {
            playbackController.showControls();
        }
        return true;
    }
}
