package app.bootstrap2;

import app.bootstrap.ApiClient;
import app.util.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

/**
 * Everything needed to use an established runtime: API client, HTTP clients, proxy port, bases and
 * lease expiry.
 */
public final class RuntimeState {
    public final ApiClient api;
    public final OkHttpClient mediaClient;
    public final int proxyHttpPort;
    public final String downloadBase;
    public final String apiBase;
    public final long leaseExpiresAt;
    public final OkHttpClient transportClient;
    public final boolean proxied;
    public final boolean configuredProxyEnabled;
    public final long networkHandle;

    public RuntimeState(ApiClient api, OkHttpClient mediaClient, int i, String downloadBase, String apiBase, long j, OkHttpClient transportClient, boolean z, boolean z2, long j2) {
        // Only downloadBase, apiBase and transportClient are checked; equals and hashCode also
        // dereference api and mediaClient.
        Intrinsics.checkNotNullParameter(downloadBase, "downloadBase");
        Intrinsics.checkNotNullParameter(apiBase, "apiBase");
        Intrinsics.checkNotNullParameter(transportClient, "transportClient");
        this.api = api;
        this.mediaClient = mediaClient;
        this.proxyHttpPort = i;
        this.downloadBase = downloadBase;
        this.apiBase = apiBase;
        this.leaseExpiresAt = j;
        this.transportClient = transportClient;
        this.proxied = z;
        this.configuredProxyEnabled = z2;
        this.networkHandle = j2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeState)) {
            return false;
        }
        RuntimeState runtimeState = (RuntimeState) obj;
        return this.api.equals(runtimeState.api) && this.mediaClient.equals(runtimeState.mediaClient) && this.proxyHttpPort == runtimeState.proxyHttpPort && Intrinsics.areEqual(this.downloadBase, runtimeState.downloadBase) && Intrinsics.areEqual(this.apiBase, runtimeState.apiBase) && this.leaseExpiresAt == runtimeState.leaseExpiresAt && Intrinsics.areEqual(this.transportClient, runtimeState.transportClient) && this.proxied == runtimeState.proxied && this.configuredProxyEnabled == runtimeState.configuredProxyEnabled && this.networkHandle == runtimeState.networkHandle;
    }

    public final int hashCode() {
        return Long.hashCode(this.networkHandle) + StringFormatter.hashBoolean(StringFormatter.hashBoolean((this.transportClient.hashCode() + ((Long.hashCode(this.leaseExpiresAt) + StringFormatter.hashString(StringFormatter.hashString(StringFormatter.hashInt(this.proxyHttpPort, (this.mediaClient.hashCode() + (this.api.hashCode() * 31)) * 31, 31), this.downloadBase, 31), this.apiBase, 31)) * 31)) * 31, 31, this.proxied), 31, this.configuredProxyEnabled);
    }

    public final String toString() {
        return "DsRuntimeState(api=" + this.api + ", mediaClient=" + this.mediaClient + ", proxyHttpPort=" + this.proxyHttpPort + ", downloadBase=" + this.downloadBase + ", apiBase=" + this.apiBase + ", leaseExpiresAt=" + this.leaseExpiresAt + ", transportClient=" + this.transportClient + ", proxied=" + this.proxied + ", configuredProxyEnabled=" + this.configuredProxyEnabled + ", networkHandle=" + this.networkHandle + ")";
    }
}
