package app.media;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;

/**
 * The part of androidx.webkit's WebViewProviderFactory that ListenerHolder's adapter kind serves
 * over the WebView provider's boundary interface.
 */
public interface WebViewProviderFactory {
    ProxyControllerBoundaryInterface getProxyController();

    StaticsBoundaryInterface getStatics();

    /**
     * Feature names this provider supports; a caller checks them before using a webkit feature.
     */
    String[] getSupportedFeatures();
}
