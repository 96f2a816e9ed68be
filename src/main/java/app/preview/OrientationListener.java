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
    public final void onOrientationChanged(int i) {
        PlaybackController playbackController = this.controller;
        // -1 means orientation unknown, as when the device lies close to flat.
        if (i == -1) {
            return;
        }
        int autoRotate;
        try {
            ContentResolver contentResolver = playbackController.activity.getContentResolver();
            autoRotate = Settings.System.getInt(contentResolver, "accelerometer_rotation", 0);
        } catch (Exception unused) {
            return;
        }
        // Acts only with system auto-rotate on and not within 800 ms of the last tap; an
        // unreadable setting drops the event.
        if (autoRotate != 1 || SystemClock.elapsedRealtime() - playbackController.lastTapTime < 800) {
            return;
        }
        // Gaps between bands, such as 31 to 59 degrees, leave the mode unchanged near the band
        // edges.
        boolean landscape = (60 <= i && i < 121) || (240 <= i && i < 301);
        boolean portrait = (i >= 0 && i < 31) || (330 <= i && i < 361) || (150 <= i && i < 211);
        boolean showExtraControls = playbackController.showExtraControls;
        Function1 fullscreenCallback = playbackController.fullscreenCallback;
        if (!showExtraControls && landscape) {
            // Entering fullscreen also requires entitlementState to hold true.
            if (((Boolean) playbackController.entitlementState.invoke()).booleanValue()) {
                playbackController.doubleTapPending = true;
                fullscreenCallback.invoke(Boolean.TRUE);
            }
        } else if (showExtraControls && playbackController.doubleTapPending && portrait) {
            fullscreenCallback.invoke(Boolean.FALSE);
        }
    }
}
