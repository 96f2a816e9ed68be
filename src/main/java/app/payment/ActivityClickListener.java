/*
 * Handles taps on the payment web screen, with the kind set at construction choosing the action:
 * kinds 0 and 1 close the activity, and any other kind retries the payment page. A retry works
 * directly on the activity's fields. It checks the bound network, may rebind to another one, picks
 * the URL to reload and resets the failure state and views before loading. When no usable network
 * is found, the tap ends in the network-lost failure instead.
 */
package app.payment;

import org.vellevia.ds.R;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;

import app.binding.ActivityBinding;

import org.vellevia.ds.payment.PaymentWebActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final PaymentWebActivity activity;

    public ActivityClickListener(PaymentWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PaymentWebActivity paymentWebActivity = this.activity;
        switch (this.kind) {
            case 0:
                paymentWebActivity.finish();
                break;
            case 1:
                paymentWebActivity.finish();
                break;
            default:
                // The tap is ignored entirely unless the activity currently allows a retry.
                if (paymentWebActivity.retryAllowed) {
                    // Capabilities are looked up only when a network is bound; a null boundNetwork
                    // leaves them null and sends the check straight to bindPhysicalNetwork.
                    Network network = paymentWebActivity.boundNetwork;
                    NetworkCapabilities networkCapabilities = null;
                    if (network != null) {
                        ConnectivityManager connectivityManager = paymentWebActivity.connectivityManager;
                        // The connectivity manager must be set up before a retry; otherwise an
                        // UninitializedPropertyAccessException is thrown and the throw null after
                        // it is never reached.
                        if (connectivityManager == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("connectivity");
                            throw null;
                        }
                        networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    }
                    // The bound network is reused while it still passes isUsableNetwork. Because
                    // of the short-circuit, bindPhysicalNetwork runs only when that check fails,
                    // and a true result from it also allows the reload.
                    if ((network != null && networkCapabilities != null && PaymentWebActivity.isUsableNetwork(networkCapabilities)) || paymentWebActivity.bindPhysicalNetwork()) {
                        String url = paymentWebActivity.lastSafeUrl;
                        // The reload returns to the last recorded safe page only if that page
                        // still classifies as EMBEDDED_HTTPS; otherwise it starts over from
                        // entryUrl.
                        if (SchemeClassifier.classify(url) != PaymentScheme.EMBEDDED_HTTPS) {
                            url = null;
                        }
                        if (url == null) {
                            url = paymentWebActivity.entryUrl;
                        }
                        // Failure state is cleared first, so the timeout task and the progress
                        // client, which both check failed, treat this as a fresh attempt.
                        paymentWebActivity.failed = false;
                        paymentWebActivity.failureMessage = "";
                        // Each view change re-reads binding and throws if it was never set.
                        ActivityBinding activityBinding = paymentWebActivity.binding;
                        if (activityBinding == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding.failurePanel.setVisibility(View.GONE);
                        ActivityBinding activityBinding2 = paymentWebActivity.binding;
                        if (activityBinding2 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding2.webView.setVisibility(View.VISIBLE);
                        ActivityBinding activityBinding3 = paymentWebActivity.binding;
                        if (activityBinding3 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding3.statusText.setText(R.string.payment_loading);
                        ActivityBinding activityBinding4 = paymentWebActivity.binding;
                        if (activityBinding4 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding4.progressBar.setVisibility(View.VISIBLE);
                        ActivityBinding activityBinding5 = paymentWebActivity.binding;
                        if (activityBinding5 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // Loading makes the web view client's onPageStarted run again, which arms
                        // a new page timeout.
                        activityBinding5.webView.loadUrl(url);
                    } else {
                        // With neither network usable, the failure screen shows the network-lost
                        // string instead of reloading.
                        String message = paymentWebActivity.getString(R.string.payment_network_lost);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        paymentWebActivity.showFailure(message, true);
                    }
                }
                break;
        }
    }
}
