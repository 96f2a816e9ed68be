/*
 * Owns the two local server sockets for the HTTP and SOCKS listeners and captures their bound
 * ports as a LocalProxyPorts at construction. Closing it closes both sockets.
 */
package proxy.connect;

import kotlin.ResultKt;

import java.io.Closeable;
import java.net.ServerSocket;

public final class LocalSockets implements Closeable {
    public final ServerSocket httpSocket;
    public final ServerSocket socksSocket;

    public final LocalProxyPorts ports;

    public LocalSockets(ServerSocket http, ServerSocket socks) {
        httpSocket = http;
        socksSocket = socks;
        // Ports are read only once, here, so both sockets must already be bound; an unbound socket
        // reports -1.
        ports = new LocalProxyPorts(http.getLocalPort(), socks.getLocalPort());
    }

    @Override
    public void close() {
        // Each close has its own try, so a failure on the HTTP socket still lets the SOCKS socket
        // close.
        try {
            httpSocket.close();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        try {
            socksSocket.close();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

}
