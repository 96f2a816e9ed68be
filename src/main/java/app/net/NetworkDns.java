package app.net;

import android.net.Network;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolver bound to one network. Kind 4 resolves names through that network, so a client built
 * on it never falls back to the process default network.
 */
public final class NetworkDns implements Dns {
    /**
     * kind is fixed at construction; lookup always resolves through network, whatever kind holds.
     */
    public final int kind;
    public final Network network;

    public NetworkDns(int kind, Network network) {
        this.kind = kind;
        this.network = network;
    }

    @Override
    public List lookup(String hostname) throws UnknownHostException {
        // An unresolvable name throws UnknownHostException instead of returning an empty list.
        return Arrays.asList(this.network.getAllByName(hostname));
    }
}
