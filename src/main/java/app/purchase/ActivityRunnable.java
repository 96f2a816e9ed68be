/*
 * Runnable whose kind selects one MainActivity action: kinds 0 and 1 call checkForUpdate, kind 2
 * pauses the player, and kind 3 and any other value call the static updateProgress.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.json.ActivityState;
import app.player.BasePlayer;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                mainActivity.checkForUpdate();
                break;
            case 1:
                mainActivity.checkForUpdate();
                break;
            case 2:
                // Pauses only when both the holder and its player are set; otherwise the run does
                // nothing.
                ActivityState activityState = mainActivity.exoPlayerHolder;
                if (activityState != null) {
                    androidx.media3.common.Player player = activityState.player;
                    if (player != null) {
                        player.pause();
                    }
                }
                break;
            case 3:
                MainActivity.updateProgress(mainActivity);
                break;
            default:
                MainActivity.updateProgress(mainActivity);
                break;
        }
    }
}
