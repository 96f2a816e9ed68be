/*
 * Host stand-in (test side only): the WebView provider's side of the AndroidX WebKit support library, which a
 * device's WebView APK carries and Robolectric lacks. androidx.webkit finds it through
 * WebView.getWebViewClassLoader() (standin.host.ShadowPageLoadingWebView answers the test class path) and calls
 * createWebViewProviderFactory. The factory offers one feature, the proxy override (boundary name
 * PROXY_OVERRIDE:3), and a proxy controller whose setProxyOverride / clearProxyOverride set the override that
 * ShadowPageLoadingWebView fetches through, then run the caller's listener on its executor. Every other call
 * answers null.
 */
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.concurrent.Executor;

import standin.host.ShadowPageLoadingWebView;

public final class SupportLibReflectionUtil {
    private SupportLibReflectionUtil() {
    }

    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler proxyController = (proxy, method, args) -> {
            switch (method.getName()) {
                case "setProxyOverride": {
                    String[][] rules = (String[][]) args[0];
                    // Only the first rule's proxy is kept and its scheme filter dropped; a real
                    // WebView applies each rule by scheme.
                    ShadowPageLoadingWebView.setProxyOverride(rules.length == 0 ? null : rules[0][1], Arrays.asList((String[]) args[1]));
                    ((Executor) args[3]).execute((Runnable) args[2]);
                    return null;
                }
                case "clearProxyOverride":
                    ShadowPageLoadingWebView.setProxyOverride(null, null);
                    ((Executor) args[1]).execute((Runnable) args[0]);
                    return null;
                default:
                    return null;
            }
        };
        return (proxy, method, args) -> switch (method.getName()) {
            case "getSupportedFeatures" -> new String[]{"PROXY_OVERRIDE:3"};
            case "getProxyController" -> proxyController;
            default -> null;
        };
    }
}
