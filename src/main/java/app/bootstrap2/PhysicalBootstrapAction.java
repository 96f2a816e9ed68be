/*
 * Runs one bootstrap attempt over a single physical network and is invoked with an indexed
 * network. It binds an OkHttp client to that network and loads the entry request config through
 * it. It collects the hosts of the config's API bases as trusted probe hosts, then asks
 * ConnectionManager to register the install with them. The result bundles the network, the config,
 * the hosts and the registration, and the client is shut down afterward either way.
 */
package app.bootstrap2;

import android.content.Context;
import android.net.Network;

import app.bootstrap.NetworkSelector;
import app.endpoints.RequestConfig;
import app.json.ActivityState;

import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.LinkedHashSet;

public final class PhysicalBootstrapAction implements Function1 {
    public final Function1 onStep;
    public final ConnectionManager owner;
    public final String deviceId;
    public final String adHash;
    public final boolean allowStandalone;

    public PhysicalBootstrapAction(Function1 onStep, NetworkSelector networkSelector, ConnectionManager owner, String deviceId, String adHash, boolean allowStandalone) {
        this.onStep = onStep;
        this.owner = owner;
        this.deviceId = deviceId;
        this.adHash = adHash;
        this.allowStandalone = allowStandalone;
    }

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager owner = this.owner;
        String deviceId = this.deviceId;
        String adHash = this.adHash;
        boolean allowStandalone = this.allowStandalone;
        IndexedValue attempt = (IndexedValue) obj;
        Intrinsics.checkNotNullParameter(attempt, "<destruct>");
        Network network = (Network) attempt.getValue();
        int attemptNumber = attempt.getIndex();
        Function1 onStep = this.onStep;
        // Index 0 is the first network. Any later index is a retry on another network, announced
        // through onStep before the attempt starts.
        if (attemptNumber > 0) {
            onStep.invoke("正在切换物理网络重试");
        }
        OkHttpClient client = NetworkSelector.createBoundClient(network);
        try {
            Context appContext = owner.getAppContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
            RequestConfig requestConfig = new ActivityState(appContext, client).loadEntryConfig();
            Iterable<String> apiBases = requestConfig.apiBases;
            // LinkedHashSet keeps hosts in first-seen order and drops duplicates, so two bases on
            // the same host add that host once.
            LinkedHashSet trustedProbeHosts = new LinkedHashSet();
            for (String apiBase : apiBases) {
                Intrinsics.checkNotNullParameter(apiBase, "<this>");
                HttpUrl url = null;
                try {
                    HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                    // A base that fails to parse throws IllegalArgumentException, which is
                    // swallowed, so that base adds no host.
                    urlBuilder.parse$okhttp(null, apiBase);
                    url = urlBuilder.build();
                } catch (IllegalArgumentException unused) {
                }
                String host = url != null ? url.host() : null;
                if (host != null) {
                    trustedProbeHosts.add(host);
                }
            }
            // Registration runs while the bound client is still open, because the finally block
            // closes it only after this call returns or throws.
            BootstrapResult install = owner.registerInstall(requestConfig, client, deviceId, adHash, trustedProbeHosts, allowStandalone, onStep);
            return new PhysicalBootstrapResult(network, requestConfig, trustedProbeHosts, install);
        } finally {
            ConnectionManager.shutdownClient(client);
        }
    }
}
