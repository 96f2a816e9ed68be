/*
 * Periodic playback callback that receives the current position in milliseconds and a Boolean
 * flag, and keeps the preview session in step with the player. It first asks the activity whether
 * the session for this video, start time and token is still current. If it is not, it only posts
 * action 2, and only when the flag is set. For a current session it updates the preview lease from
 * the elapsed-realtime clock, the play state and the pending-load state. It then posts action 3
 * when playback is not entitled and the preview allowance is used up, or action 4 when the
 * activity is busy and the flag is set.
 */
package app.purchase;

import android.os.SystemClock;

import app.bootstrap.PlaybackSession;
import app.bootstrap.Video;
import kotlinx.coroutines.Job;
import app.json.ActivityState;
import androidx.media3.common.Player;
import app.preview.PreviewLease;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.vellevia.ds.MainActivity;

public final class PlaybackTicker implements Function2 {
    public final MainActivity activity;
    public final Video video;
    /**
     * The video id, startTime and token together identify the session passed to checkSession and
     * updatePreviewLease.
     */
    public final long startTime;
    public final String token;
    public final PlaybackSession session;

    public PlaybackTicker(MainActivity mainActivity, Video video, long j, String str, PlaybackSession paymentState) {
        this.activity = mainActivity;
        this.video = video;
        this.startTime = j;
        this.token = str;
        this.session = paymentState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        boolean booleanValue;
        // The first argument is the playback position in milliseconds, compared below against
        // seconds times 1000.
        long currentPositionMs = ((Long) obj).longValue();
        booleanValue = ((Boolean) obj2).booleanValue();
        Video video = this.video;
        int videoId = video.id;
        MainActivity.Companion companion = MainActivity.DS_INVITE_PATTERN;
        String token = this.token;
        MainActivity mainActivity = this.activity;
        long j = this.startTime;
        boolean checkSession = mainActivity.checkSession(videoId, j, token);
        // For a stale session the lease is not touched and no limit check runs.
        if (!checkSession) {
            if (booleanValue) {
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 2));
            }
        } else {
            ActivityState activityState = mainActivity.exoPlayerHolder;
            Player builder = null;
            if (activityState != null) {
                builder = activityState.player;
            }
            PreviewLease previewLease = mainActivity.lastRequest;
            // This step is skipped when lastRequest is null. Playing means a player exists and
            // getPlayWhenReady is true. Loading means pendingLoad exists and is active.
            if (previewLease != null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                boolean z = builder != null && builder.getPlayWhenReady();
                Job actionHandle = mainActivity.pendingLoad;
                MainActivity.updatePreviewLease(mainActivity, previewLease.evaluate(elapsedRealtime, booleanValue, z, actionHandle != null && actionHandle.isActive()), this.session, video.id, j, token);
            }
            PlaybackSession paymentState2 = mainActivity.currentItem2;
            boolean z2 = paymentState2 != null && paymentState2.entitled;
            int i = mainActivity.retryCount;
            int i2 = mainActivity.currentPage2;
            // Example: not entitled, retryCount 1 and currentPage2 30. A position of 29999 ms
            // posts nothing here, while 30000 posts action 3. If either count is 0 or below,
            // action 3 is posted at once, whatever the position.
            if (!z2 && (i <= 0 || i2 <= 0 || currentPositionMs >= i2 * 1000L)) {
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 3));
            } else if (mainActivity.isBusy && booleanValue) {
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 4));
            }
        }
        return Unit.INSTANCE;
    }
}
