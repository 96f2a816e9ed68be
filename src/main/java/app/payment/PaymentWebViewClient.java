/*
 * Acts as the WebViewClient for two screens, selected by kind: 0 drives PaymentWebActivity and any
 * other value drives ProxyWebActivity, with host cast to the matching type in each callback. In
 * payment mode, each started page must classify as embedded HTTPS. It is then recorded as the last
 * safe URL, the activity's guard is reset, the loading views are shown and a 25-second timeout is
 * armed. Main-frame navigations go to handleUrlLoading, and load and HTTP errors go to
 * schedulePaymentCheck. Certificate errors are cancelled, and non-https subresources get an empty
 * 403. Proxy mode only sanitizes main-frame links and reports failures.
 */
package app.payment;

import org.vellevia.ds.R;
import android.view.View;
import kotlin.collections.MapsKt;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import app.binding.ActivityBinding;
import links.UrlSanitizer;
import kotlin.text.StringsKt;
import androidx.activity.ComponentActivity;

import org.vellevia.ds.payment.PaymentWebActivity;
import org.vellevia.ds.web.ProxyWebActivity;

public final class PaymentWebViewClient extends WebViewClient {
    /**
     * Any value other than 0 selects proxy handling, so host must be the matching activity or the
     * casts throw ClassCastException.
     */
    public final int kind;
    public final ComponentActivity host;

    public PaymentWebViewClient(ComponentActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Payment pages call handlePageStarted both here and on finish, so it can run twice for one
     * page.
     */
    @Override
    public void onPageCommitVisible(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                PaymentWebActivity.handlePageStarted((PaymentWebActivity) this.host, url);
                break;
            default:
                // Proxy mode keeps the default behaviour for these page events.
                super.onPageCommitVisible(webView, url);
                break;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                PaymentWebActivity.handlePageStarted((PaymentWebActivity) this.host, url);
                // Cookies are flushed to persistent storage once a payment page finishes.
                CookieManager.getInstance().flush();
                break;
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.kind) {
            case 0:
                final PaymentWebActivity paymentWebActivity = (PaymentWebActivity) this.host;
                // A null URL or one that is not embedded HTTPS never becomes lastSafeUrl. The
                // activity shows a failure instead, passing false where the other failures here
                // pass true.
                if (url != null && SchemeClassifier.classify(url) == PaymentScheme.EMBEDDED_HTTPS) {
                    paymentWebActivity.failed = false;
                    paymentWebActivity.lastSafeUrl = url;
                    paymentWebActivity.cancelPaymentCheck();
                    // The guard is reset for this navigation: navigationId grows by one,
                    // expectedUrl takes the normalized URL, pageLoaded goes false and any pending
                    // check request is dropped. Normalizing lowers scheme and host and drops port
                    // 443, so the stored form can differ from url.
                    UrlNormalizer urlNormalizer = paymentWebActivity.guard;
                    urlNormalizer.navigationId++;
                    urlNormalizer.expectedUrl = UrlNormalizer.normalize(url);
                    urlNormalizer.pageLoaded = false;
                    urlNormalizer.pendingRequest = null;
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
                    // The old timeout is cancelled before a new task is stored in pendingTimeout
                    // and posted on the root view for 25000 ms. The task clears pendingTimeout
                    // itself when it runs.
                    paymentWebActivity.cancelTimeout();
                    ActivityTimeoutTask activityTimeoutTask = new ActivityTimeoutTask(paymentWebActivity, 0);
                    paymentWebActivity.pendingTimeout = activityTimeoutTask;
                    ActivityBinding activityBinding5 = paymentWebActivity.binding;
                    if (activityBinding5 != null) {
                        activityBinding5.root.postDelayed(activityTimeoutTask, 25000L);
                        break;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    paymentWebActivity.showFailure("已拦截不安全的支付跳转", false);
                    break;
                }
            default:
                // Proxy pages only show the progress bar when loading starts.
                ActivityBinding activityBinding6 = ((ProxyWebActivity) this.host).binding;
                if (activityBinding6 != null) {
                    activityBinding6.progressBar.setVisibility(View.VISIBLE);
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }

    /**
     * Only main-frame requests are inspected; subframe navigations return false and load normally.
     * Payment mode returns handleUrlLoading's answer. Proxy mode returns true, blocking the load,
     * for any URL that UrlSanitizer.sanitize with true turns into null.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        ComponentActivity host = this.host;
        boolean handled = false;
        int kind = this.kind;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        switch (kind) {
            case 0:
                if (webResourceRequest.isForMainFrame()) {
                    String url = webResourceRequest.getUrl().toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    handled = PaymentWebActivity.handleUrlLoading((PaymentWebActivity) host, webView, url);
                }
                break;
            default:
                if (webResourceRequest.isForMainFrame()) {
                    if (UrlSanitizer.sanitize(webResourceRequest.getUrl().toString(), true) == null) {
                        ((ProxyWebActivity) host).showFailure("已拦截不安全跳转");
                        handled = true;
                    }
                }
                break;
        }
        return handled;
    }

    /**
     * This String overload carries no frame information, so in payment mode every URL goes to
     * handleUrlLoading; proxy mode keeps the default.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "view");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
                return PaymentWebActivity.handleUrlLoading((PaymentWebActivity) this.host, webView, url);
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * Subresource errors are ignored. A failed main-frame load in payment mode goes to
     * schedulePaymentCheck with its URL and message instead of failing at once.
     */
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        ComponentActivity host = this.host;
        int kind = this.kind;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        switch (kind) {
            case 0:
                if (webResourceRequest.isForMainFrame()) {
                    String url = webResourceRequest.getUrl().toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    PaymentWebActivity.schedulePaymentCheck((PaymentWebActivity) host, url, "支付页加载失败，请检查网络后重试");
                    break;
                }
                break;
            default:
                if (webResourceRequest.isForMainFrame()) {
                    ((ProxyWebActivity) host).showFailure("页面加载失败");
                    break;
                }
                break;
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        ComponentActivity host = this.host;
        int kind = this.kind;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        switch (kind) {
            case 0:
                // A missing response counts as status 500, so it is still treated as an error. For
                // example, 404 is handled while 302 is ignored.
                if (webResourceRequest.isForMainFrame() && (webResourceResponse != null ? webResourceResponse.getStatusCode() : 500) >= 400) {
                    String url = webResourceRequest.getUrl().toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    PaymentWebActivity.schedulePaymentCheck((PaymentWebActivity) host, url, "支付服务暂不可用，请稍后重试");
                    break;
                }
                break;
            default:
                if (webResourceRequest.isForMainFrame() && (webResourceResponse != null ? webResourceResponse.getStatusCode() : 500) >= 400) {
                    ((ProxyWebActivity) host).showFailure("页面暂不可用");
                    break;
                }
                break;
        }
    }

    /**
     * Certificate errors are never let through: in both modes the handler is cancelled before the
     * failure is shown.
     */
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        ComponentActivity host = this.host;
        int kind = this.kind;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sslErrorHandler, "handler");
        switch (kind) {
            case 0:
                sslErrorHandler.cancel();
                ((PaymentWebActivity) host).showFailure("支付页证书校验失败", true);
                break;
            default:
                sslErrorHandler.cancel();
                ((ProxyWebActivity) host).showFailure("页面证书校验失败");
                break;
        }
    }

    /**
     * Returning null lets WebView load the request itself. The scheme comparison ignores case, and
     * a request without a scheme is blocked too.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "request");
                // anything but https is answered with an empty 403 response
                return StringsKt.equals(webResourceRequest.getUrl().getScheme(), "https", true) ? null : new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }
}
