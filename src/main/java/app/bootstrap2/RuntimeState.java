/*
 * An immutable record of a ready runtime and its ten fields. It holds the API client, the media
 * and transport HTTP clients, the proxy port, and the download and API bases. It also holds the
 * lease expiry, whether traffic is proxied, whether a proxy is configured, and a network handle,
 * and it compares by value over all of them.
 */
package app.bootstrap2;

import app.bootstrap.ApiClient;
import app.util.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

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

    public RuntimeState(ApiClient api, OkHttpClient mediaClient, int proxyHttpPort, String downloadBase, String apiBase, long leaseExpiresAt, OkHttpClient transportClient, boolean proxied, boolean configuredProxyEnabled, long networkHandle) {
        // Only downloadBase, apiBase and transportClient are checked. equals and hashCode also
        // call methods on api and mediaClient, so those two must be non-null as well.
        Intrinsics.checkNotNullParameter(downloadBase, "downloadBase");
        Intrinsics.checkNotNullParameter(apiBase, "apiBase");
        Intrinsics.checkNotNullParameter(transportClient, "transportClient");
        this.api = api;
        this.mediaClient = mediaClient;
        this.proxyHttpPort = proxyHttpPort;
        this.downloadBase = downloadBase;
        this.apiBase = apiBase;
        this.leaseExpiresAt = leaseExpiresAt;
        this.transportClient = transportClient;
        this.proxied = proxied;
        this.configuredProxyEnabled = configuredProxyEnabled;
        this.networkHandle = networkHandle;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeState)) {
            return false;
        }
        RuntimeState other = (RuntimeState) obj;
        // Compares every field: api and mediaClient through their own equals, the nullable-checked
        // fields through areEqual, and primitives with ==.
        return this.api.equals(other.api) && this.mediaClient.equals(other.mediaClient) && this.proxyHttpPort == other.proxyHttpPort && Intrinsics.areEqual(this.downloadBase, other.downloadBase) && Intrinsics.areEqual(this.apiBase, other.apiBase) && this.leaseExpiresAt == other.leaseExpiresAt && Intrinsics.areEqual(this.transportClient, other.transportClient) && this.proxied == other.proxied && this.configuredProxyEnabled == other.configuredProxyEnabled && this.networkHandle == other.networkHandle;
    }

    public final int hashCode() {
        // Folds all ten fields with multiplier 31 in declaration order, starting from api and
        // adding networkHandle's hash last.
        return Long.hashCode(this.networkHandle) + StringFormatter.hashBoolean(StringFormatter.hashBoolean((this.transportClient.hashCode() + ((Long.hashCode(this.leaseExpiresAt) + StringFormatter.hashString(StringFormatter.hashString(StringFormatter.hashInt(this.proxyHttpPort, (this.mediaClient.hashCode() + (this.api.hashCode() * 31)) * 31, 31), this.downloadBase, 31), this.apiBase, 31)) * 31)) * 31, 31, this.proxied), 31, this.configuredProxyEnabled);
    }

    public final String toString() {
        // Prints as DsRuntimeState rather than the class name, and includes the text of both HTTP
        // clients.
        return "DsRuntimeState(api=" + this.api + ", mediaClient=" + this.mediaClient + ", proxyHttpPort=" + this.proxyHttpPort + ", downloadBase=" + this.downloadBase + ", apiBase=" + this.apiBase + ", leaseExpiresAt=" + this.leaseExpiresAt + ", transportClient=" + this.transportClient + ", proxied=" + this.proxied + ", configuredProxyEnabled=" + this.configuredProxyEnabled + ", networkHandle=" + this.networkHandle + ")";
    }
}
