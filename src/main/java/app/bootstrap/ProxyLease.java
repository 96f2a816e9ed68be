/*
 * Immutable value holding one accepted runtime configuration: its version, a start and end time,
 * the probe URL, the proxy node list and the routing settings.
 * RuntimeConfigLoader.parseSignedConfig builds it only after decryption, field checks and
 * signature verification succeed, so a lease from there carries only validated nodes.
 */
package app.bootstrap;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import helpers.StringFormatter;

public final class ProxyLease {
    public final int version;
    public final long issuedAt;
    public final long expiresAt;
    public final String probeUrl;
    /**
     * Holds ProxyNode entries in JSON array order. The loader fills it with one to five of them.
     */
    public final ArrayList nodes;
    public final boolean routeAll;
    public final List routedDomains;

    public ProxyLease(int version, long issuedAt, long expiresAt, String probeUrl, ArrayList nodes, boolean routeAll, List routedDomains) {
        Intrinsics.checkNotNullParameter(probeUrl, "probeUrl");
        Intrinsics.checkNotNullParameter(routedDomains, "routedDomains");
        this.version = version;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.probeUrl = probeUrl;
        this.nodes = nodes;
        this.routeAll = routeAll;
        this.routedDomains = routedDomains;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyLease)) {
            return false;
        }
        ProxyLease that = (ProxyLease) obj;
        // Nodes compare through List equality, so order matters and each pair goes through
        // ProxyNode.equals. Strings compare through null-tolerant areEqual.
        if (this.version != that.version || this.issuedAt != that.issuedAt || this.expiresAt != that.expiresAt || !Intrinsics.areEqual(this.probeUrl, that.probeUrl) || !this.nodes.equals(that.nodes) || this.routeAll != that.routeAll || !Intrinsics.areEqual(this.routedDomains, that.routedDomains)) {
            return false;
        }
        return true;
    }

    /**
     * Draws on the same seven fields that equals compares, in declaration order, with 31 passed as
     * the multiplier at each step.
     */
    public final int hashCode() {
        return this.routedDomains.hashCode() + StringFormatter.combineBoolean((this.nodes.hashCode() + StringFormatter.combineString((Long.hashCode(this.expiresAt) + ((Long.hashCode(this.issuedAt) + (Integer.hashCode(this.version) * 31)) * 31)) * 31, this.probeUrl, 31)) * 31, 31, this.routeAll);
    }

    public final String toString() {
        return "ProxyLease(version=" + this.version + ", issuedAt=" + this.issuedAt + ", expiresAt=" + this.expiresAt + ", probeUrl=" + this.probeUrl + ", nodes=" + this.nodes + ", routeAll=" + this.routeAll + ", routedDomains=" + this.routedDomains + ")";
    }
}
