/*
 * Starts playback of the video a row was built for, with actionId choosing the boolean flag passed
 * to playVideo.
 */
package app.purchase;

import android.view.View;

import app.bootstrap.Video;
import org.vellevia.ds.MainActivity;

public final class SelectionClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final Video item;

    public SelectionClickListener(MainActivity mainActivity, Video video, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
        this.item = video;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Video video = this.item;
        MainActivity mainActivity = this.activity;
        // Id 0 passes false; every other id, including any unexpected value, passes true.
        switch (this.actionId) {
            case 0: {
                mainActivity.playVideo(video, false);
                return;
            }
            default: {
                mainActivity.playVideo(video, true);
                return;
            }
        }
    }
}
