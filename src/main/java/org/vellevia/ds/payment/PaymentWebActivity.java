/*
 * Hosts a checkout page in a WebView after checking the entry URL and binding the whole process to
 * a validated, non-VPN physical network. onCreate validates the URL from the intent or saved
 * state, binds the network, wires the views, and then restores a failure screen, restores WebView
 * state, or loads the entry URL. The static handlers share the guard object: handleUrlLoading
 * decides which URLs stay in the WebView and which go to an outside app, schedulePaymentCheck
 * posts a delayed check for the expected URL, and handlePageStarted marks that URL as loaded.
 * Entry URL, last safe URL and failure state survive recreation through onSaveInstanceState, and
 * onDestroy cancels posted tasks, tears down the WebView and unbinds the network.
 */
package org.vellevia.ds.payment;

import androidx.activity.ComponentActivity;

import app.bootstrap.NetworkSelector;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import app.binding.ActivityBinding;

import app.payment.ActivityClickListener;
import app.payment.ActivityTimeoutTask;
import app.payment.ExternalTarget;
import app.payment.NetworkChangeCallback;
import app.payment.PaymentScheme;
import app.payment.PaymentWebViewClient;
import app.payment.ProgressChromeClient;
import app.payment.SchemeClassifier;
import app.payment.UrlNormalizer;

import app.purchase.BackPressCallback;

import requests.PaymentCheckRequest;

import app.result.FailureResult;
import app.result.ResultUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import app.bootstrap.AppLogger;

import tasks.PaymentCheckTask;

import kotlin.text.StringsKt;

import web.WebViewSettingsHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import java.net.URI;

import org.vellevia.ds.R;

public final class PaymentWebActivity extends ComponentActivity {
    public static final int COMPANION = 0;
    public ActivityBinding binding;
    public ConnectivityManager connectivityManager;
    public Network boundNetwork;
    public NetworkChangeCallback networkCallback;
    /**
     * Navigation tracking shared by the static handlers: navigationId, expectedUrl, pageLoaded and
     * pendingRequest decide whether a page event or check applies to the current round.
     */
    public final UrlNormalizer guard = new UrlNormalizer();
    /**
     * Both URL fields are written to the saved state and read back in onCreate; lastSafeUrl is
     * replaced in handlePageStarted once a matching page loads.
     */
    public String entryUrl = "";
    public String lastSafeUrl = "";
    /**
     * failed, retryAllowed and failureMessage are set together by showFailure, persisted across
     * recreation, and make the page handlers return early.
     */
    public boolean failed;
    public boolean retryAllowed = true;
    public String failureMessage = "";
    /**
     * Runnables posted on binding.root; each is held here so it can be removed before a new one is
     * posted or the view is torn down.
     */
    public PaymentCheckTask pendingCheck;
    public ActivityTimeoutTask pendingTimeout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank saved entry falls back to the intent extra; missing values of either kind become
        // empty strings so the blank checks below work without null tests.
        String rawEntry = getIntent().getStringExtra("payment_url");
        if (rawEntry == null) rawEntry = "";
        String savedEntry = savedInstanceState != null ? savedInstanceState.getString("payment.entry_url") : null;
        if (savedEntry == null) savedEntry = "";
        String candidateUrl = StringsKt.isBlank(savedEntry) ? rawEntry : savedEntry;
        entryUrl = candidateUrl;
        URI uri = SchemeClassifier.parseUri(candidateUrl);
        if (uri == null || !StringsKt.equals(uri.getScheme(), "https", true) || !StringsKt.equals(uri.getHost(), "checkout.example", true) || !ArraysKt.asList(new Integer[]{-1, 443}).contains(Integer.valueOf(uri.getPort())) || uri.getRawUserInfo() != null) {
            Toast.makeText(this, "\u652f\u4ed8\u5165\u53e3\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String path = uri.getRawPath();
        // A null raw path is tested as the empty string against PATH_PATTERN.
        String pathStr = path == null ? "" : path;
        if (!SchemeClassifier.PATH_PATTERN.matches(pathStr)) {
            Toast.makeText(this, "\u652f\u4ed8\u5165\u53e3\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The query is optional, but when present the whole raw query must match TYPE_PATTERN.
        if (uri.getRawQuery() != null && !SchemeClassifier.TYPE_PATTERN.matches(uri.getRawQuery())) {
            Toast.makeText(this, "\u652f\u4ed8\u5165\u53e3\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A URL carrying any fragment is rejected.
        if (uri.getRawFragment() != null) {
            Toast.makeText(this, "\u652f\u4ed8\u5165\u53e3\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A restored entry URL must match the one passed in the intent
        if (!savedEntry.equals(rawEntry) && !StringsKt.isBlank(rawEntry) && !StringsKt.isBlank(savedEntry)) {
            // Example: intent URL A and saved URL B, both nonblank and different, are rejected
            // here even though B passed the checks above; when either one is blank the check is
            // skipped, since the nonblank one was already chosen.
            Toast.makeText(this, "\u652f\u4ed8\u5165\u53e3\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String savedLastSafe = savedInstanceState != null ? savedInstanceState.getString("payment.last_safe_url") : null;
        // A saved last safe URL is reused only if it still classifies as EMBEDDED_HTTPS; otherwise
        // the page resumes from the entry URL.
        lastSafeUrl = (savedLastSafe != null && SchemeClassifier.classify(savedLastSafe) == PaymentScheme.EMBEDDED_HTTPS) ? savedLastSafe : entryUrl;
        connectivityManager = getSystemService(ConnectivityManager.class);
        // The network is bound before the layout is inflated, so a failure here finishes with
        // binding still null; onDestroy checks for that.
        if (!bindPhysicalNetwork()) {
            Toast.makeText(this, "\u6ca1\u6709\u53ef\u7528\u7684\u7269\u7406\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ActivityBinding inflatedBinding = ActivityBinding.inflate(getLayoutInflater());
        this.binding = inflatedBinding;
        setContentView(inflatedBinding.root);
        binding.titleText.setText(R.string.payment_loading);
        binding.backButton.setOnClickListener(new ActivityClickListener(this, 0));
        binding.homeButton.setOnClickListener(new ActivityClickListener(this, 1));
        binding.retryButton.setOnClickListener(new ActivityClickListener(this, 2));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
        WebViewSettingsHelper.configure(this.binding.webView);
        // Third-party cookies are accepted only for this WebView instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.binding.webView, true);
        this.binding.webView.setWebChromeClient(new ProgressChromeClient(this, 0));
        this.binding.webView.setWebViewClient(new PaymentWebViewClient(this, 0));
        Bundle webViewState = savedInstanceState != null ? savedInstanceState.getBundle("payment.webview") : null;
        // A saved failure is shown again instead of loading anything; a blank stored message is
        // replaced by the timeout string, and retry defaults to allowed.
        if (savedInstanceState != null && savedInstanceState.getBoolean("payment.failed", false)) {
            String failMsg = savedInstanceState.getString("payment.failure_message");
            if (failMsg == null) failMsg = "";
            if (StringsKt.isBlank(failMsg)) {
                failMsg = getString(R.string.payment_timeout);
            }
            showFailure(failMsg, savedInstanceState.getBoolean("payment.retry_allowed", true));
            return;
        }
        if (webViewState != null) {
            // Start a new navigation round for the restored page
            guard.navigationId += 1L;
            // expectedUrl is the normalized last safe URL, so handlePageStarted and
            // schedulePaymentCheck act only on that page; resetting pageLoaded and pendingRequest
            // discards state from the earlier round.
            guard.expectedUrl = UrlNormalizer.normalize(lastSafeUrl);
            guard.pageLoaded = false;
            guard.pendingRequest = null;
            Object restored;
            try {
                // restoreState returns null when nothing was restored, and a throw is captured as
                // a FailureResult; both cases lead to the failure screen with retry allowed.
                restored = this.binding.webView.restoreState(webViewState);
            } catch (Throwable th) {
                restored = AppLogger.createFailure(th);
            }
            if (!(restored instanceof FailureResult) && restored != null) {
                // Any earlier timeout is removed first so only one is pending; the new one fires
                // after 25 000 ms unless cancelled by a page match, a failure or onDestroy.
                cancelTimeout();
                pendingTimeout = new ActivityTimeoutTask(this, 0);
                binding.root.postDelayed(pendingTimeout, 25_000L);
            } else {
                showFailure("\u652f\u4ed8\u9875\u9762\u9700\u8981\u91cd\u65b0\u786e\u8ba4\u540e\u52a0\u8f7d", true);
            }
            return;
        }
        // Reached on a fresh start or when the saved state held no WebView bundle.
        this.binding.webView.loadUrl(entryUrl);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate reads back, so renaming one here requires the same
        // change there.
        outState.putString("payment.entry_url", entryUrl);
        outState.putString("payment.last_safe_url", lastSafeUrl);
        outState.putBoolean("payment.failed", failed);
        outState.putBoolean("payment.retry_allowed", retryAllowed);
        outState.putString("payment.failure_message", failureMessage);
        // WebView history is saved only when the views exist and no failure is shown; a failed
        // activity is recreated straight into the failure screen.
        if (binding != null && !failed) {
            Bundle webViewState = new Bundle();
            WebBackForwardList saved = this.binding.webView.saveState(webViewState);
            // saveState returns null when it has nothing to save, and then no bundle is stored, so
            // onCreate reloads the entry URL.
            if (saved != null) {
                outState.putBundle("payment.webview", webViewState);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        if (binding != null) {
            // Posted tasks are removed before the WebView is blanked, its history cleared and its
            // views dropped, so none of them runs against a destroyed WebView.
            cancelPaymentCheck();
            cancelTimeout();
            this.binding.webView.stopLoading();
            this.binding.webView.loadUrl("about:blank");
            this.binding.webView.clearHistory();
            this.binding.webView.removeAllViews();
            this.binding.webView.destroy();
        }
        unregisterNetworkCallback();
        // The process is unbound only if this activity bound it; a throw from the unbind is logged
        // and teardown continues.
        if (connectivityManager != null && boundNetwork != null) {
            try {
                connectivityManager.bindProcessToNetwork(null);
            } catch (Throwable th) {
                AppLogger.createFailure(th);
            }
        }
        boundNetwork = null;
        super.onDestroy();
    }

    // Binds the process to a usable physical network and watches it for changes
    public final boolean bindPhysicalNetwork() {
        // Any earlier callback and binding are released first, so repeated calls never leave two
        // callbacks registered or a stale network bound.
        unregisterNetworkCallback();
        if (boundNetwork != null) {
            try {
                connectivityManager.bindProcessToNetwork(null);
            } catch (Throwable th) {
                AppLogger.createFailure(th);
            }
            boundNetwork = null;
        }
        Object finderResult;
        try {
            // Only the first network returned by NetworkSelector is tried; a throw from the
            // selector is captured as a FailureResult and treated like an empty list.
            finderResult = CollectionsKt.firstOrNull(new NetworkSelector(this).findPhysicalNetworks());
        } catch (Throwable th) {
            finderResult = AppLogger.createFailure(th);
        }
        Network candidate = finderResult instanceof FailureResult ? null : (Network) finderResult;
        if (candidate == null) return false;
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(candidate);
        if (caps == null || !isUsableNetwork(caps)) return false;
        // Returns false without registering anything when the candidate lacks usable capabilities
        // or the system refuses the bind.
        if (!connectivityManager.bindProcessToNetwork(candidate)) return false;
        try {
            boundNetwork = candidate;
            // boundNetwork is set before registration; if registration throws a RuntimeException,
            // the catch clears it and unbinds the process so no half-bound state remains.
            NetworkChangeCallback callback = new NetworkChangeCallback(candidate, this);
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            connectivityManager.registerNetworkCallback(request, callback);
            networkCallback = callback;
            return true;
        } catch (RuntimeException e) {
            boundNetwork = null;
            try {
                connectivityManager.bindProcessToNetwork(null);
            } catch (Throwable t) {
                AppLogger.createFailure(t);
            }
            return false;
        }
    }

    // Wi-Fi, cellular or Ethernet, no VPN, with validated internet access
    public static boolean isUsableNetwork(NetworkCapabilities caps) {
        // Example: validated Wi-Fi without a VPN passes; cellular that is not yet validated, or
        // any network that also has the VPN transport, fails.
        boolean hasTransport = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        return hasTransport && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    }

    public final void unregisterNetworkCallback() {
        NetworkChangeCallback callback = networkCallback;
        if (callback == null) return;
        // The field is cleared before unregistering, so a second call does nothing even if the
        // first unregister threw.
        networkCallback = null;
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Throwable th) {
            AppLogger.createFailure(th);
        }
    }

    public final void cancelTimeout() {
        if (pendingTimeout != null) {
            // Removes the posted runnable from the root view's queue, then drops the reference so
            // a later call is a no-op.
            this.binding.root.removeCallbacks(pendingTimeout);
        }
        pendingTimeout = null;
    }

    public final void cancelPaymentCheck() {
        if (pendingCheck != null) {
            this.binding.root.removeCallbacks(pendingCheck);
        }
        pendingCheck = null;
    }

    public final void showFailure(String message, boolean canRetry) {
        // State fields are set before the binding check so the failure is still persisted by
        // onSaveInstanceState when the views were never inflated.
        failed = true;
        retryAllowed = canRetry;
        failureMessage = message;
        if (binding == null) return;
        cancelPaymentCheck();
        cancelTimeout();
        this.binding.webView.stopLoading();
        this.binding.webView.setVisibility(View.GONE);
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.titleText.setText(R.string.payment_title);
        this.binding.messageText.setText(message);
        // The retry button is shown only when canRetry is true; the WebView and progress bar are
        // hidden so only the failure panel remains.
        this.binding.retryButton.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        this.binding.failurePanel.setVisibility(View.VISIBLE);
    }

    public final void launchExternalApp(String uri, String pkg) {
        try {
            // The VIEW intent is limited to the given package; if that app is not installed,
            // ActivityNotFoundException becomes a toast.
            Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri)).setPackage(pkg);
            startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "\u672a\u5b89\u88c5\u5bf9\u5e94\u652f\u4ed8 App", Toast.LENGTH_SHORT).show();
        }
    }

    public static final void handlePageStarted(PaymentWebActivity activity, String url) {
        // Ignores events after a failure, for null URLs, for any URL whose normalized form differs
        // from expectedUrl, and while a check request is pending.
        if (activity.failed || url == null) return;
        UrlNormalizer guard = activity.guard;
        if (!Intrinsics.areEqual(UrlNormalizer.normalize(url), guard.expectedUrl) || guard.pendingRequest != null) return;
        guard.pageLoaded = true;
        activity.cancelPaymentCheck();
        activity.cancelTimeout();
        // Only a URL that passed the guard match becomes the restart point saved across
        // recreation.
        activity.lastSafeUrl = url;
        activity.binding.titleText.setText(R.string.payment_title);
        activity.binding.progressBar.setVisibility(View.GONE);
    }

    public static final boolean handleUrlLoading(PaymentWebActivity activity, WebView webView, String url) {
        // Returns false only for EMBEDDED_HTTPS; every other scheme is handled here and returns
        // true.
        PaymentScheme scheme = SchemeClassifier.classify(url);
        switch (scheme) {
            case EMBEDDED_HTTPS:
                return false;
            case ALIPAY:
                activity.launchExternalApp(url, "com.eg.android.AlipayGphone");
                return true;
            case WECHAT:
                activity.launchExternalApp(url, "com.tencent.mm");
                return true;
            case INTENT:
                Object parsedResult;
                try {
                    // A parse failure is captured as a FailureResult and handled like a null
                    // intent: a toast and no navigation.
                    parsedResult = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (Throwable th) {
                    parsedResult = AppLogger.createFailure(th);
                }
                Intent parsedIntent = parsedResult instanceof FailureResult ? null : (Intent) parsedResult;
                if (parsedIntent == null) {
                    Toast.makeText(activity, "\u652f\u4ed8\u8df3\u8f6c\u65e0\u6548", Toast.LENGTH_SHORT).show();
                    return true;
                }
                String fallback = parsedIntent.getStringExtra("browser_fallback_url");
                String targetPackage = parsedIntent.getPackage();
                String dataString = parsedIntent.getDataString();
                if (targetPackage == null) targetPackage = "";
                // Only hand off to the official Alipay or WeChat app with a link of its own scheme
                ExternalTarget target = null;
                if (dataString != null) {
                    int length = dataString.length();
                    // Data strings outside 1 to 8192 characters are dropped. Example: a data
                    // string of 8193 characters becomes null, so no external target is built.
                    if (1 > length || length >= 8193) {
                        dataString = null;
                    }
                    if (dataString != null) {
                        PaymentScheme dataScheme = SchemeClassifier.classify(dataString);
                        // A target needs both a matching package and data of that package's own
                        // scheme; an ALIPAY-package intent carrying WECHAT data, or any other
                        // package, gets no target.
                        if (targetPackage.equals("com.eg.android.AlipayGphone") ? dataScheme == PaymentScheme.ALIPAY
                                : targetPackage.equals("com.tencent.mm") && dataScheme == PaymentScheme.WECHAT) {
                            String safeFallback = null;
                            if (fallback != null) {
                                int fallbackLength = fallback.length();
                                // The fallback kept in the target obeys the same length limit and
                                // must classify as EMBEDDED_HTTPS.
                                if (1 <= fallbackLength && fallbackLength < 8193 && SchemeClassifier.classify(fallback) == PaymentScheme.EMBEDDED_HTTPS) {
                                    safeFallback = fallback;
                                }
                            }
                            target = new ExternalTarget(targetPackage, dataString, safeFallback);
                        }
                    }
                }
                if (target == null) {
                    // With no target, an EMBEDDED_HTTPS fallback is loaded in the WebView;
                    // otherwise only a toast is shown.
                    String fb = fallback != null && SchemeClassifier.classify(fallback) == PaymentScheme.EMBEDDED_HTTPS ? fallback : null;
                    if (fb != null) {
                        webView.loadUrl(fb);
                    } else {
                        Toast.makeText(activity, "\u5df2\u62e6\u622a\u975e\u5b98\u65b9\u652f\u4ed8\u5e94\u7528", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse(target.uri)).setPackage(target.packageName);
                    Object startResult;
                    try {
                        activity.startActivity(appIntent);
                        startResult = Unit.INSTANCE;
                    } catch (Throwable th) {
                        startResult = AppLogger.createFailure(th);
                    }
                    // If starting the app throws, the target's vetted fallback is loaded, or a
                    // toast is shown when there is none.
                    if (ResultUtils.exceptionOrNull(startResult) != null) {
                        String fb = target.fallbackUrl;
                        if (fb != null) {
                            webView.loadUrl(fb);
                        } else {
                            Toast.makeText(activity, "\u672a\u5b89\u88c5\u5bf9\u5e94\u652f\u4ed8 App", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            case BLOCKED:
                Toast.makeText(activity, "\u5df2\u62e6\u622a\u975e\u5b98\u65b9\u652f\u4ed8\u8df3\u8f6c", Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Raised for any enum value not listed above.
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final void schedulePaymentCheck(PaymentWebActivity activity, String url, String baseUrl) {
        if (activity.failed) return;
        UrlNormalizer guard = activity.guard;
        String normalized = UrlNormalizer.normalize(url);
        PaymentCheckRequest check;
        // A check is created only before the expected page is marked loaded and only for a URL
        // matching expectedUrl; it carries the current navigationId so it belongs to this round.
        if (!guard.pageLoaded && Intrinsics.areEqual(normalized, guard.expectedUrl)) {
            check = new PaymentCheckRequest(guard.navigationId, normalized);
            // While pendingRequest is set, handlePageStarted refuses to mark the page loaded.
            guard.pendingRequest = check;
        } else {
            check = null;
        }
        if (check == null) return;
        // Any earlier check is removed first, so at most one is posted; this one runs after 1 500
        // ms.
        activity.cancelPaymentCheck();
        // Runs the check after a short delay
        activity.pendingCheck = new PaymentCheckTask(activity, check, baseUrl, 1);
        activity.binding.root.postDelayed(activity.pendingCheck, 1_500L);
    }
}
