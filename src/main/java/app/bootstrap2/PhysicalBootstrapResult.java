/*
 * Bundles what one physical-network bootstrap produced: the network used, the loaded request
 * config, the trusted probe hosts and the registration result. Instances compare by value over all
 * four fields.
 */
package app.bootstrap2;

import android.net.Network;

import app.endpoints.RequestConfig;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;

public final class PhysicalBootstrapResult {
    public final Network network;
    public final RequestConfig endpoints;
    public final LinkedHashSet trustedProbeHosts;
    public final BootstrapResult bootstrap;

    public PhysicalBootstrapResult(Network network, RequestConfig endpoints, LinkedHashSet trustedProbeHosts, BootstrapResult bootstrap) {
        // equals and hashCode call methods on endpoints, trustedProbeHosts and bootstrap directly,
        // so these must be non-null too, even though only network is checked here.
        Intrinsics.checkNotNullParameter(network, "network");
        this.network = network;
        this.endpoints = endpoints;
        this.trustedProbeHosts = trustedProbeHosts;
        this.bootstrap = bootstrap;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhysicalBootstrapResult)) {
            return false;
        }
        PhysicalBootstrapResult other = (PhysicalBootstrapResult) obj;
        return Intrinsics.areEqual(this.network, other.network) && this.endpoints.equals(other.endpoints) && this.trustedProbeHosts.equals(other.trustedProbeHosts) && this.bootstrap.equals(other.bootstrap);
    }

    public final int hashCode() {
        // Chains multiplier 31 from network outward, giving ((network*31 + endpoints)*31 +
        // hosts)*31 + bootstrap.
        return this.bootstrap.hashCode() + ((this.trustedProbeHosts.hashCode() + ((this.endpoints.hashCode() + (this.network.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "PhysicalBootstrapResult(network=" + this.network + ", endpoints=" + this.endpoints + ", trustedProbeHosts=" + this.trustedProbeHosts + ", bootstrap=" + this.bootstrap + ")";
    }
}
