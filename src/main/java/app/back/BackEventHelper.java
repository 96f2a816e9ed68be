/*
 * Wraps the platform BackEvent constructor and its four getters on one shared instance, so
 * BackEventCompat can read an event's values and callers can build an event from them; these calls
 * need API 34.
 */
package app.back;

import android.window.BackEvent;

public final class BackEventHelper {
    public static final BackEventHelper INSTANCE = new BackEventHelper();

    public final BackEvent createBackEvent(
            float touchX,
            float touchY,
            float progress,
            int swipeEdge) {
        // The arguments reach the constructor in the same order that the getters below read them
        // back.
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    public final float touchXOf(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    public final float touchYOf(BackEvent backEvent) {
        return backEvent.getTouchY();
    }

    public final float progressOf(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public final int swipeEdgeOf(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }
}
