package tasks;

import org.vellevia.ds.payment.PaymentWebActivity;

import app.payment.UrlNormalizer;
import requests.PaymentCheckRequest;

/**
 * Runs a moment after a checkout page reported a load error: if that navigation is still the current
 * one, its check is still the pending one and the page has not shown meanwhile, the failure panel
 * shows the error's message with retry.
 */
public final class PaymentCheckTask implements Runnable {
    public final PaymentWebActivity activity;
    public final PaymentCheckRequest request;
    public final String message;
    public final int kind;

    public PaymentCheckTask(PaymentWebActivity activity, PaymentCheckRequest request, String message, int kind) {
        this.activity = activity;
        this.request = request;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        PaymentWebActivity activity = this.activity;
        // Only a reference to this task is cleared, so a newer pending check is kept. This happens
        // before the checks below, so it holds even when nothing is shown.
        if (activity.pendingCheck == this) {
            activity.pendingCheck = null;
        }
        UrlNormalizer guard = activity.guard;
        // Each condition makes the error stale: another request or navigation took over, the page
        // loaded, or the screen failed or is closing.
        if (activity.failed || activity.isFinishing() || activity.isDestroyed() || guard.pendingRequest != request
                || guard.navigationId != request.navigationId || guard.pageLoaded) {
            return;
        }
        activity.showFailure(message, true);
    }
}
