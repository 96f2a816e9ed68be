/*
 * Immutable description of one proxy endpoint: network address and port, client identity, TLS
 * server name, key material, fingerprint, flow and a weight. The constructor itself checks
 * nothing. Nodes built by RuntimeConfigLoader have a lowercase address, serverName and shortId, a
 * port in 1..65535, a 43-character URL-safe publicKey and one fixed flow value.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import helpers.StringFormatter;

public final class ProxyNode {
    public final String id;
    public final String name;
    public final String address;
    public final int port;
    public final String uuid;
    public final String serverName;
    public final String publicKey;
    public final String shortId;
    public final String fingerprint;
    public final String flow;
    /**
     * Read with JSONObject.getInt and stored without a range check. It is the last field of the
     * node's signed line.
     */
    public final int weight;

    public ProxyNode(String id, String name, String address, int port, String uuid, String serverName, String publicKey, String shortId, String fingerprint, String flow, int weight) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.port = port;
        this.uuid = uuid;
        this.serverName = serverName;
        this.publicKey = publicKey;
        this.shortId = shortId;
        this.fingerprint = fingerprint;
        this.flow = flow;
        this.weight = weight;
    }

    /**
     * Equality over all eleven fields. Strings compare through null-tolerant areEqual, and ints
     * compare by value.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyNode)) {
            return false;
        }
        ProxyNode proxyNode = (ProxyNode) obj;
        return Intrinsics.areEqual(this.id, proxyNode.id)
            && Intrinsics.areEqual(this.name, proxyNode.name)
            && Intrinsics.areEqual(this.address, proxyNode.address)
            && this.port == proxyNode.port
            && Intrinsics.areEqual(this.uuid, proxyNode.uuid)
            && Intrinsics.areEqual(this.serverName, proxyNode.serverName)
            && Intrinsics.areEqual(this.publicKey, proxyNode.publicKey)
            && Intrinsics.areEqual(this.shortId, proxyNode.shortId)
            && Intrinsics.areEqual(this.fingerprint, proxyNode.fingerprint)
            && Intrinsics.areEqual(this.flow, proxyNode.flow)
            && this.weight == proxyNode.weight;
    }

    /**
     * Starts from id's hash times 31 and folds in each later field in declaration order, ending
     * with weight. These are the same fields that equals compares.
     */
    public final int hashCode() {
        return Integer.hashCode(this.weight) + StringFormatter.combineString(StringFormatter.combineString(StringFormatter.combineString(StringFormatter.combineString(StringFormatter.combineString(StringFormatter.combineString(StringFormatter.combineInt(this.port, StringFormatter.combineString(StringFormatter.combineString(this.id.hashCode() * 31, this.name, 31), this.address, 31), 31), this.uuid, 31), this.serverName, 31), this.publicKey, 31), this.shortId, 31), this.fingerprint, 31), this.flow, 31);
    }

    /**
     * Prints every field, including the uuid and publicKey values.
     */
    public final String toString() {
        return "ProxyNode(id=" + this.id + ", name=" + this.name + ", address=" + this.address + ", port=" + this.port + ", uuid=" + this.uuid + ", serverName=" + this.serverName + ", publicKey=" + this.publicKey + ", shortId=" + this.shortId + ", fingerprint=" + this.fingerprint + ", flow=" + this.flow + ", weight=" + this.weight + ")";
    }
}
