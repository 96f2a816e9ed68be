package app.preview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.Player;

/**
 * The touch handler of the gesture layer over the video: every event goes to the controller's
 * GestureDetector, and when the finger lifts the horizontal drag's pending seek is made, 2x speed
 * ends, the feedback hides and auto-hide restarts.
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final PlaybackController controller;

    public PlayerTouchListener(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        PlaybackController controller = this.controller;
        // The orientation listener ignores rotations within 800 ms of a touch.
        controller.lastTouchTime = SystemClock.elapsedRealtime();
        controller.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            Player player = controller.player;
            // A seek happens only for a SEEK gesture with a pending target. -1 means none, and 0
            // is a valid position.
            if (controller.gestureMode == GestureMode.SEEK && controller.pendingSeekMillis >= 0L && player != null) {
                player.seekTo(controller.pendingSeekMillis);
            }
            // Reset on every lift or cancel, so a later tap cannot replay the last drag's seek.
            controller.pendingSeekMillis = -1L;
            controller.endSpeedBoost();
            controller.scheduleHideFeedback();
            controller.gestureMode = GestureMode.NONE;
            controller.scheduleAutoHide();
        }
        // Returning true claims the gesture, so the rest of its events keep coming here.
        return true;
    }
}
