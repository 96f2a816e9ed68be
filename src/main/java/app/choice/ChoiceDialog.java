package app.choice;

import android.widget.PopupWindow;

import androidx.media3.common.Player;

/** A player's settings popup: a choice sets the player's playback speed. */
public final class ChoiceDialog {
    public PopupWindow popup;
    public Player player;

    public static void select(ChoiceDialog dialog, float speed) {
        // player must already be set, or this throws NullPointerException.
        dialog.player.setPlaybackSpeed(speed);
    }
}
