/*
 * Runs a deferred failure on the payment activity, with kind picking the case. Kind 0 is the
 * page-load timeout posted from onPageStarted. Kinds 1 and 2 come from NetworkChangeCallback when
 * the watched network is lost or stops being usable.
 */
package app.payment;

import org.vellevia.ds.R;
import org.vellevia.ds.payment.PaymentWebActivity;

public final class ActivityTimeoutTask implements Runnable {
    public final int kind;
    public final PaymentWebActivity activity;

    public ActivityTimeoutTask(PaymentWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PaymentWebActivity paymentWebActivity = this.activity;
                // The task forgets itself first, since it has fired and is no longer pending.
                paymentWebActivity.pendingTimeout = null;
                // The timeout message appears only if no failure is already shown and the activity
                // is still alive.
                if (!paymentWebActivity.failed && !paymentWebActivity.isFinishing() && !paymentWebActivity.isDestroyed()) {
                    String message = paymentWebActivity.getString(R.string.payment_timeout);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    paymentWebActivity.showFailure(message, true);
                }
                break;
            // Network loss shows its message unconditionally, even over an earlier failure.
            case 1:
                PaymentWebActivity paymentWebActivity2 = this.activity;
                String message2 = paymentWebActivity2.getString(R.string.payment_network_lost);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message2, "getString(...)");
                paymentWebActivity2.showFailure(message2, true);
                break;
            default:
                PaymentWebActivity paymentWebActivity3 = this.activity;
                String message3 = paymentWebActivity3.getString(R.string.payment_network_lost);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message3, "getString(...)");
                paymentWebActivity3.showFailure(message3, true);
                break;
        }
    }
}
