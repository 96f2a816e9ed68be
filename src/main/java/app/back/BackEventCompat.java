/*
 * Copies the touch position, progress and swipe edge of a platform BackEvent into final fields
 * when constructed, reading each value through BackEventHelper, so later reads never go back to
 * the BackEvent; toString prints all four values.
 */
package app.back;

import android.window.BackEvent;

public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventCompat(BackEvent backEvent) {
        BackEventHelper helper = BackEventHelper.INSTANCE;
        this.touchX = helper.touchXOf(backEvent);
        this.touchY = helper.touchYOf(backEvent);
        this.progress = helper.progressOf(backEvent);
        this.swipeEdge = helper.swipeEdgeOf(backEvent);
    }

    @Override
    public final String toString() {
        return "BackEventCompat{"
                + "touchX=" + touchX
                + ", touchY=" + touchY
                + ", progress=" + progress
                + ", swipeEdge=" + swipeEdge
                + '}';
    }
}
