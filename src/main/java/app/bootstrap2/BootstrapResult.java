package app.bootstrap2;

import app.bootstrap.ProxyLease;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome of registering an install: the API base used and an optional proxy lease.
 */
public final class BootstrapResult {
    public final String apiBase;
    public final ProxyLease lease;

    public BootstrapResult(String str, ProxyLease proxyLease) {
        this.apiBase = str;
        this.lease = proxyLease;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BootstrapResult)) {
            return false;
        }
        BootstrapResult bootstrapResult = (BootstrapResult) obj;
        return Intrinsics.areEqual(this.apiBase, bootstrapResult.apiBase) && Intrinsics.areEqual(this.lease, bootstrapResult.lease);
    }

    public final int hashCode() {
        // apiBase is dereferenced directly, so hashCode throws on a null apiBase while equals
        // tolerates it.
        int iHashCode = this.apiBase.hashCode() * 31;
        ProxyLease proxyLease = this.lease;
        return iHashCode + (proxyLease == null ? 0 : proxyLease.hashCode());
    }

    public final String toString() {
        return "BootstrapResult(apiBase=" + this.apiBase + ", lease=" + this.lease + ")";
    }
}
