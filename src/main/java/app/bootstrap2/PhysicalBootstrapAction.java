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

/**
 * Runs one bootstrap attempt on a single physical network, given an indexed (attempt, network)
 * pair.
 */
public final class PhysicalBootstrapAction implements Function1 {
    public final Function1 delegate;
    public final ConnectionManager owner;
    public final String apiBase;
    public final String downloadBase;
    public final boolean proxied;

    public PhysicalBootstrapAction(Function1 progress, NetworkSelector networkSelector, ConnectionManager owner, String apiBase, String downloadBase, boolean proxied) {
        this.delegate = progress;
        this.owner = owner;
        this.apiBase = apiBase;
        this.downloadBase = downloadBase;
        this.proxied = proxied;
    }

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager owner = this.owner;
        String apiBase = this.apiBase;
        String downloadBase = this.downloadBase;
        boolean proxied = this.proxied;
        IndexedValue attempt = (IndexedValue) obj;
        Intrinsics.checkNotNullParameter(attempt, "<destruct>");
        Network network = (Network) attempt.getValue();
        int attemptNumber = attempt.getIndex();
        Function1 delegate = this.delegate;
        // Only retries after the first attempt report a network switch.
        if (attemptNumber > 0) {
            delegate.invoke("正在切换物理网络重试");
        }
        OkHttpClient clientCreateBoundClient = NetworkSelector.createBoundClient(network);
        try {
            Context appContext = owner.getAppContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
            RequestConfig requestConfigBuild = new ActivityState(appContext, clientCreateBoundClient).loadEntryConfig();
            Iterable<String> iterableFilter = requestConfigBuild.apiBases;
            // Insertion order is kept and duplicate hosts collapse, so repeated endpoints yield
            // one trusted host each.
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            for (String str : iterableFilter) {
                Intrinsics.checkNotNullParameter(str, "<this>");
                HttpUrl request = null;
                try {
                    HttpUrl.Builder requestBuilder = new HttpUrl.Builder();
                    // An unparsable URL is skipped rather than failing the attempt; its host is
                    // simply not added.
                    requestBuilder.parse$okhttp(null, str);
                    request = requestBuilder.build();
                } catch (IllegalArgumentException unused) {
                }
                String host = request != null ? request.host() : null;
                if (host != null) {
                    linkedHashSet.add(host);
                }
            }
            BootstrapResult bootstrapResultRegisterInstall = owner.registerInstall(requestConfigBuild, clientCreateBoundClient, apiBase, downloadBase, linkedHashSet, proxied, delegate);
            return new PhysicalBootstrapResult(network, requestConfigBuild, linkedHashSet, bootstrapResultRegisterInstall);
        } finally {
            // The bound client is shut down whether registration succeeds or throws.
            ConnectionManager.shutdownClient(clientCreateBoundClient);
        }
    }
}
