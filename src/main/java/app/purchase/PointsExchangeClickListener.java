/*
 * Handles the two buttons of a points-exchange row. Id 0 redeems points for the current video and
 * needs at least one point; any other id passes the row to the activity's share handler. The
 * exchange path first prepares a pending redemption through PendingRedemptionStore. It then
 * disables the row's button and launches RedeemVideoJob on the lifecycle scope with the
 * redemption, click time, account id, video and row.
 */
package app.purchase;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import app.binding.ShareViews;
import app.bootstrap.AccountInfo;
import app.bootstrap.PendingRedemption;
import app.bootstrap.PendingRedemptionStore;
import app.bootstrap.Video;
import app.result.FailureResult;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import org.vellevia.ds.MainActivity;
import app.result.ResultUtils;
import kotlin.text.StringsKt;

public final class PointsExchangeClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final ShareViews exchangeRow;

    public PointsExchangeClickListener(MainActivity mainActivity, ShareViews shareViews, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
        this.exchangeRow = shareViews;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // While controlsVisible is true, taps are ignored. It is set to true below just
                // before the job starts, so a second tap cannot start a second redemption.
                if (mainActivity.controlsVisible) {
                    return;
                }
                Video video = mainActivity.currentItem;
                if (video != null) {
                    AccountInfo accountInfo = mainActivity.accountInfo;
                    String str = accountInfo != null ? accountInfo.accountId : null;
                    if (str == null) {
                        str = "";
                    }
                    // A missing account gives an empty id and zero points, so a signed-out user
                    // gets the same not-enough-points toast as a user with 0 points.
                    if (!StringsKt.isBlank(str) && (accountInfo != null ? accountInfo.points : 0) >= 1) {
                        long time = mainActivity.clock.millis;
                        Object outcome;
                        try {
                            // Exceptions from getOrCreate become a FailureResult. The check below
                            // then sees them through exceptionOrNull and shows a retry toast
                            // instead of crashing the click.
                            outcome = PendingRedemptionStore.getOrCreate((PendingRedemptionStore) mainActivity.redemptionStore.getValue(), str, "single", video.id, 1);
                        } catch (Throwable error) {
                            outcome = new FailureResult(error);
                        }
                        if (ResultUtils.exceptionOrNull(outcome) == null) {
                            PendingRedemption pendingRedemption = (PendingRedemption) outcome;
                            mainActivity.controlsVisible = true;
                            TextView textView = this.exchangeRow.exchangeButton;
                            textView.setEnabled(false);
                            // The button is dimmed to 55% opacity and relabelled as it is
                            // disabled.
                            textView.setAlpha(0.55f);
                            textView.setText("兑换中…");
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RedeemVideoJob(mainActivity, pendingRedemption, time, str, video, this.exchangeRow, null));
                            return;
                        }
                        mainActivity.showToast("兑换请求准备失败，请重试");
                        return;
                    }
                    mainActivity.showToast("积分不足，可分享好友赚积分");
                    return;
                }
                return;
            }
            default: {
                this.activity.handleShareAction(this.exchangeRow);
                return;
            }
        }
    }
}
