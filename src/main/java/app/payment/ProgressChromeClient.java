/*
 * Mirrors WebView load progress onto the host activity's progress bar, choosing the host by kind:
 * 0 for PaymentWebActivity, any other value for ProxyWebActivity. The proxy screen hides the bar
 * at 100, while the payment screen never hides it here.
 */
package app.payment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.binding.ActivityBinding;
import androidx.activity.ComponentActivity;

import org.vellevia.ds.payment.PaymentWebActivity;
import org.vellevia.ds.web.ProxyWebActivity;

public final class ProgressChromeClient extends WebChromeClient {
    public final int kind;
    public final ComponentActivity host;

    public ProgressChromeClient(ComponentActivity host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        switch (this.kind) {
            case 0:
                PaymentWebActivity paymentWebActivity = (PaymentWebActivity) this.host;
                ActivityBinding activityBinding = paymentWebActivity.binding;
                // Each access re-reads binding and throws UninitializedPropertyAccessException if
                // the binding was never set.
                if (activityBinding == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The value is always copied into the bar. Visibility is only ever raised, and
                // only while no failure is shown and progress is under 100, so a progress tick
                // cannot bring the bar back over a failure.
                activityBinding.progressBar.setProgress(newProgress);
                if (!paymentWebActivity.failed && newProgress < 100) {
                    ActivityBinding activityBinding2 = paymentWebActivity.binding;
                    if (activityBinding2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityBinding2.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                ProxyWebActivity proxyWebActivity = (ProxyWebActivity) this.host;
                ActivityBinding activityBinding3 = proxyWebActivity.binding;
                if (activityBinding3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityBinding3.progressBar.setProgress(newProgress);
                ActivityBinding activityBinding4 = proxyWebActivity.binding;
                if (activityBinding4 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // For example, 60 keeps the bar visible and 100 hides it.
                int visibility = newProgress >= 100 ? View.GONE : View.VISIBLE;
                activityBinding4.progressBar.setVisibility(visibility);
                break;
        }
    }
}
