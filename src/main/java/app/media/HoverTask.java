package app.media;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * What a cascading popup runs a moment after an item is hovered: the deeper menu closes, then the
 * hovered item's own submenu opens, if it has one.
 */
public final class HoverTask implements Runnable {
    private final CascadingMenuInfo next;
    private final MenuItem item;
    private final MenuBuilder menu;

    public HoverTask(ListenerHolder hoverListener, CascadingMenuInfo next, MenuItem item, MenuBuilder menu) {
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Null when no deeper menu is showing, so only the submenu step can run.
        if (next != null) {
            next.window.dismiss();
        }
        // A disabled item, or one without a submenu, only closes the deeper menu.
        if (item.isEnabled() && item.hasSubMenu()) {
            // FLAG_PERFORM_NO_CLOSE opens the submenu without closing the popup.
            menu.performItemAction(item, Menu.FLAG_PERFORM_NO_CLOSE);
        }
    }
}
