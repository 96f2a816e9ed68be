package app.media;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;

/** One showing menu of a cascading popup and its window (appcompat's private CascadingMenuInfo). */
public final class CascadingMenuInfo {
    public final MenuPopupWindow window;
    public final MenuBuilder menu;

    /**
     * HoverTask dismisses window to close this menu when a hover moves elsewhere.
     */
    public CascadingMenuInfo(MenuPopupWindow window, MenuBuilder menu) {
        this.window = window;
        this.menu = menu;
    }
}
