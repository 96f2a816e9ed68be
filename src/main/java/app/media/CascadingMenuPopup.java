package app.media;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The state of appcompat's CascadingMenuPopup that ListenerHolder's hover kind reads: the handler
 * that runs submenu hover tasks and the showing menus (CascadingMenuInfo), outermost first.
 * The library keeps that class package-private.
 */
public final class CascadingMenuPopup {
    public final Handler handler;
    /**
     * Raw list of CascadingMenuInfo, outermost first, so the deepest open menu is the last
     * element.
     */
    public final ArrayList showingMenus = new ArrayList();

    public CascadingMenuPopup(Handler handler) {
        this.handler = handler;
    }
}
