/*
 * Dialog confirm handler that starts a redemption. It refuses while one is in flight and needs a
 * non-blank account id. It then prepares a PendingRedemption through the store, marks the activity
 * busy, disables the redeem button and launches ExchangeConfirmJob in the activity's lifecycle
 * scope.
 */
package app.purchase;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import org.vellevia.ds.MainActivity;

import app.bootstrap.AccountInfo;
import app.bootstrap.PendingRedemption;
import app.bootstrap.PendingRedemptionStore;
import app.result.FailureResult;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import app.binding.MainBinding;
import kotlin.jvm.internal.Intrinsics;
import app.result.ResultUtils;
import kotlin.text.StringsKt;

/**
 * Confirm handler for a redemption; cost is passed to the redemption store and to the job.
 */
public final class ExchangeConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int cost;

    public ExchangeConfirmListener(MainActivity mainActivity, int cost) {
        this.activity = mainActivity;
        this.cost = cost;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int cost = this.cost;
        MainActivity mainActivity = this.activity;
        // hasSession is the in-flight guard; it is set true below, just before the job is
        // launched.
        if (mainActivity.hasSession) {
            mainActivity.showMessage("兑换正在处理中，请稍候");
            return;
        }
        // Clock reading taken at confirm time and handed to the job.
        long millis = mainActivity.clock.millis;
        AccountInfo accountInfo = mainActivity.accountInfo;
        String accountId = accountInfo != null ? accountInfo.accountId : null;
        // A missing AccountInfo, a null id or a whitespace-only id stops here, before any store
        // call.
        if (accountId == null || StringsKt.isBlank(accountId)) {
            mainActivity.showMessage("账号尚未准备好，请稍后重试");
            return;
        }
        Object redemptionResult;
        // Any throwable from the store becomes a FailureResult, so failure is detected by
        // exceptionOrNull instead of escaping the click.
        try {
            redemptionResult = PendingRedemptionStore.getOrCreate((PendingRedemptionStore) mainActivity.backPressHandler.get(), accountId, "day", null, cost);
        } catch (Throwable e) {
            redemptionResult = new FailureResult(e);
        }
        if (ResultUtils.exceptionOrNull(redemptionResult) != null) {
            mainActivity.showMessage("兑换请求准备失败，请重试");
            return;
        }
        PendingRedemption redemption = (PendingRedemption) redemptionResult;
        // Set before the launch so a second confirm tap hits the guard above.
        mainActivity.hasSession = true;
        MainBinding mainBinding = mainActivity.binding;
        if (mainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        mainBinding.redeemButton.setEnabled(false);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExchangeConfirmJob(mainActivity, accountId, millis, redemption, cost, null));
    }
}
