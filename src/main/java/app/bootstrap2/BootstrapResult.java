/*
 * Holds the outcome of an install registration: the API base that was chosen and an optional proxy
 * lease, with value equality over both fields.
 */
package app.bootstrap2;

import app.bootstrap.ProxyLease;

import kotlin.jvm.internal.Intrinsics;

public final class BootstrapResult {
    public final String apiBase;
    public final ProxyLease lease;

    public BootstrapResult(String apiBase, ProxyLease lease) {
        this.apiBase = apiBase;
        this.lease = lease;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BootstrapResult)) {
            return false;
        }
        BootstrapResult other = (BootstrapResult) obj;
        return Intrinsics.areEqual(this.apiBase, other.apiBase) && Intrinsics.areEqual(this.lease, other.lease);
    }

    public final int hashCode() {
        // Assumes apiBase is non-null. A null lease adds 0, so with no lease the hash is
        // apiBase.hashCode() * 31.
        int hash = this.apiBase.hashCode() * 31;
        ProxyLease lease = this.lease;
        return hash + (lease == null ? 0 : lease.hashCode());
    }

    public final String toString() {
        return "BootstrapResult(apiBase=" + this.apiBase + ", lease=" + this.lease + ")";
    }
}
