/*
 * Opens a page inside a WebView whose traffic is sent through a local proxy port given in the
 * launch intent. onCreate reads the title, target URL and port, refuses missing or out-of-range
 * input, then installs an app-wide WebView proxy override whose callback receives the parsed
 * target. onDestroy tears the WebView down and clears the override again when it was set.
 * showFailure swaps the page for a message and acts only once per activity.
 */
package org.vellevia.ds.web;

import tasks.ProxyPageLoadTask;

import helpers.StringFormatter;

import listeners.CloseClickListener;

import app.binding.ActivityBinding;

import app.payment.ProgressChromeClient;
import app.payment.PaymentWebViewClient;

import callbacks.ProxyClearCallback;

import browser.ProxyTarget;
import browser.WebViewHelper;

import android.os.Bundle;
import android.view.View;

import controller.ProxyControllerHolder;
import androidx.webkit.internal.WebViewGlueCommunicator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import androidx.activity.ComponentActivity;

import androidx.webkit.ProxyConfig.ProxyRule;
import androidx.webkit.WebViewFeature;

import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

import urls.ProxyTargetParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

public final class ProxyWebActivity extends ComponentActivity {
    public static final int COMPANION;
    public ActivityBinding binding;
    /**
     * Set before the override request is made, so onDestroy also clears an override whose request
     * was sent but never confirmed.
     */
    public boolean proxyOverrideApplied;
    /**
     * Makes showFailure act only once.
     */
    public boolean errorShown;

    static {
        COMPANION = 0;
    }

    public ProxyWebActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.root);
        ActivityBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        current.backButton.setOnClickListener(new CloseClickListener(9, this));
        current.homeButton.setOnClickListener(new CloseClickListener(9, this));
        String titleExtra = this.getIntent().getStringExtra("proxy_web_title");
        // The title extra is cut to its first 64 characters; a missing extra gives an empty title.
        String title = titleExtra != null ? StringsKt.take(titleExtra, 64) : null;
        if (title == null) {
            title = "";
        }

        ProxyTarget target = ProxyTargetParser.parse(this.getIntent().getStringExtra("proxy_web_url"), false);
        int port = this.getIntent().getIntExtra("proxy_web_port", -1);
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        current.titleText.setText(title);
        // Loading goes ahead only with a parsed target and a port from 1 to 65535; the default -1
        // for a missing port falls through to the unavailable-entry message.
        if (target != null && 1 <= port && port < 65536) {
            if (!WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
                this.showFailure("当前 WebView 不支持 App 内代理");
                return;
            }

            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            WebViewHelper.attach(current.webView);
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.setWebChromeClient(new ProgressChromeClient(this, 1));
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.setWebViewClient(new PaymentWebViewClient(this, 1));
            List proxyRules = new ArrayList();
            List bypass = new ArrayList();
            // "<-loopback>" removes WebView's implicit loopback bypass, so loopback addresses are
            // also sent through the proxy instead of connecting directly.
            bypass.add("<-loopback>");
            // The proxy address is the local host with the intent's port.
            String proxyUrl = StringFormatter.format("http://127.0.0.1:", port);
            proxyRules.add(new ProxyRule(proxyUrl));
            this.proxyOverrideApplied = true;
            if (!WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
                throw new UnsupportedOperationException("Proxy override not supported");
            }

            ProxyControllerHolder holder = ProxyControllerHolder.shared;
            Executor mainExecutor = this.getMainExecutor();
            // The callback carries the parsed target and runs on the main executor once WebView
            // reports the override in place.
            ProxyPageLoadTask callback = new ProxyPageLoadTask(this, 11, target);
            ApiFeature overrideTest = WebViewFeatureInternal.PROXY_OVERRIDE;
            ApiFeature overrideFallbackTest = WebViewFeatureInternal.PROXY_OVERRIDE_REVERSE_BYPASS;
            Class ruleType = String.class;
            proxyRules = Collections.unmodifiableList(proxyRules);
            // Each row holds a scheme filter and the proxy url.
            String[][] urlSchemeRules = (String[][]) Array.newInstance(ruleType, new int[]{proxyRules.size(), 2});

            for (int i = 0; i < proxyRules.size(); ++i) {
                urlSchemeRules[i][0] = "*";
                urlSchemeRules[i][1] = ((ProxyRule) proxyRules.get(i)).getUrl();
            }

            bypass = Collections.unmodifiableList(bypass);
            String[] bypassRules = (String[]) bypass.toArray(new String[0]);
            if (overrideTest.isSupported()) {
                // The proxy controller is fetched once and cached in the shared holder, so this
                // activity and its onDestroy reuse the same instance.
                if (holder.proxyController == null) {
                    holder.proxyController = WebViewGlueCommunicator.getFactory().getProxyController();
                }

                ((ProxyControllerBoundaryInterface) holder.proxyController).setProxyOverride(urlSchemeRules, bypassRules, callback, mainExecutor);
            } else {
                if (!overrideTest.isSupported() || !overrideFallbackTest.isSupported()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }

                if (holder.proxyController == null) {
                    holder.proxyController = WebViewGlueCommunicator.getFactory().getProxyController();
                }

                ((ProxyControllerBoundaryInterface) holder.proxyController).setProxyOverride(urlSchemeRules, bypassRules, callback, mainExecutor, false);
            }

            return;
        }

        this.showFailure("入口不可用");
    }

    @Override
    public final void onDestroy() {
        // The WebView is stopped, blanked, emptied of history and child views, then destroyed
        // last, since it is not used after destroy.
        ActivityBinding current = this.binding;
        if (current != null) {
            current.webView.stopLoading();
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.loadUrl("about:blank");
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.clearHistory();
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.removeAllViews();
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.destroy();
        }

        // The proxy override applies to every WebView in the app, so it is cleared when this
        // activity ends rather than left pointing at the local port.
        if (this.proxyOverrideApplied && WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
            if (!WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
                throw new UnsupportedOperationException("Proxy override not supported");
            }

            ProxyControllerHolder holder = ProxyControllerHolder.shared;
            Executor mainExecutor = this.getMainExecutor();
            ProxyClearCallback clearCallback = new ProxyClearCallback(1);
            if (!WebViewFeatureInternal.PROXY_OVERRIDE.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }

            if (holder.proxyController == null) {
                holder.proxyController = WebViewGlueCommunicator.getFactory().getProxyController();
            }

            ((ProxyControllerBoundaryInterface) holder.proxyController).clearProxyOverride(clearCallback, mainExecutor);
        }

        super.onDestroy();
    }

    /**
     * When the binding is not yet set, the flag is still raised and nothing is shown, so a later
     * call shows nothing either.
     */
    public final void showFailure(String message) {
        if (!this.errorShown) {
            this.errorShown = true;
            ActivityBinding current = this.binding;
            if (current != null) {
                current.webView.stopLoading();
                current = this.binding;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }

                current.webView.setVisibility(View.GONE);
                current = this.binding;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }

                current.progressBar.setVisibility(View.GONE);
                current = this.binding;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }

                current.titleText.setText(message);
            }

        }
    }
}
