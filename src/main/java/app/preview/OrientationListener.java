/*
 * Enters or leaves fullscreen from device rotation when system auto-rotate is on. It reads the
 * fullscreen flags and callback shared with PlaybackController, so rotation and the fullscreen
 * button work on the same state. Entering from rotation sets rotatedToFullscreen, and only that
 * flag lets a later turn to portrait leave fullscreen again.
 */
package app.preview;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.OrientationEventListener;

import kotlin.jvm.functions.Function1;

import org.vellevia.ds.MainActivity;

public final class OrientationListener extends OrientationEventListener {

    public final PlaybackController controller;

    public OrientationListener(PlaybackController playbackController, MainActivity mainActivity) {
        super(mainActivity);
        this.controller = playbackController;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int orientation) {
        PlaybackController playbackController = this.controller;
        // An unknown orientation, such as a device lying flat, gives no angle to act on.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int autoRotate;
        try {
            ContentResolver contentResolver = playbackController.activity.getContentResolver();
            // The auto-rotate setting defaults to 0 when missing. If it cannot be read at all, the
            // event is dropped.
            autoRotate = Settings.System.getInt(contentResolver, "accelerometer_rotation", 0);
        } catch (Exception unused) {
            return;
        }
        // Events within 800 ms of the last touch are ignored, so handling the device during a tap
        // or drag does not flip the layout.
        if (autoRotate != 1 || SystemClock.elapsedRealtime() - playbackController.lastTouchTime < 800) {
            return;
        }
        // The angle bands leave dead zones between them. For example, 45 degrees and 135 degrees
        // match neither landscape nor portrait, so nothing changes there.
        boolean landscape = (60 <= orientation && orientation < 121) || (240 <= orientation && orientation < 301);
        boolean portrait = (orientation >= 0 && orientation < 31) || (330 <= orientation && orientation < 361) || (150 <= orientation && orientation < 211);
        boolean fullscreen = playbackController.fullscreen;
        Function1 fullscreenCallback = playbackController.fullscreenCallback;
        if (!fullscreen && landscape) {
            // Auto-fullscreen on rotation happens only when the entitlement check returns true.
            if (((Boolean) playbackController.entitlementState.invoke()).booleanValue()) {
                playbackController.rotatedToFullscreen = true;
                fullscreenCallback.invoke(Boolean.TRUE);
            }
        } else if (fullscreen && playbackController.rotatedToFullscreen && portrait) {
            // Rotation only exits a fullscreen that rotation itself entered. A manual toggle
            // clears rotatedToFullscreen, so turning back to portrait then leaves that fullscreen
            // alone.
            fullscreenCallback.invoke(Boolean.FALSE);
        }
    }
}
