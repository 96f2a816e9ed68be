/*
 * Stand-in for the proxy core library's core instance (libv2ray.V2RayPoint). Given an Xray JSON
 * config, runLoop opens each "http" and "socks" inbound on its listen address and port and relays
 * every request directly to its target: HTTP CONNECT and absolute-form requests, SOCKS5 CONNECT
 * without authentication. The outbounds (the lease's nodes) are not contacted.
 */
package libv2ray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class V2RayPoint {
    /** For tests: when set, runLoop fails with this message (a core that cannot start). */
    public static volatile String startFailure;
    /** For tests: how many connections the cores have relayed to their targets. */
    public static final java.util.concurrent.atomic.AtomicInteger relayed = new java.util.concurrent.atomic.AtomicInteger();
    private final V2RayVPNServiceSupportsSet support;
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private volatile String configureFileContent = "";
    private volatile boolean running;

    V2RayPoint(V2RayVPNServiceSupportsSet support) {
        this.support = support;
    }

    public void setConfigureFileContent(String content) {
        configureFileContent = content;
    }

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public boolean getIsRunning() {
        return running;
    }

    /** Opens the config's http and socks inbounds; throws if the config has none or a port is taken. */
    public synchronized void runLoop(boolean preferIPv6) throws Exception {
        if (running) throw new IllegalStateException("core already running");
        if (startFailure != null) throw new IllegalStateException(startFailure);
        JSONArray inbounds = new JSONObject(configureFileContent).getJSONArray("inbounds");
        try {
            for (int i = 0; i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                String protocol = inbound.getString("protocol");
                // Inbounds of other protocols are skipped and never opened here, whereas Xray
                // serves those protocols too.
                if (!protocol.equals("http") && !protocol.equals("socks")) continue;
                ServerSocket listener = new ServerSocket();
                listener.bind(new InetSocketAddress(InetAddress.getByName(inbound.optString("listen", "127.0.0.1")), inbound.getInt("port")));
                listeners.add(listener);
                boolean socks = protocol.equals("socks");
                start("core-accept-" + protocol, () -> accept(listener, socks));
            }
            // Failing for want of an http or socks inbound happens only in the stub; Xray starts
            // with whichever inbounds the config has.
            if (listeners.isEmpty()) throw new IllegalArgumentException("no http or socks inbound");
        } catch (Exception e) {
            close();
            throw e;
        }
        running = true;
        support.onEmitStatus(0, "Running");
    }

    public synchronized void stopLoop() {
        if (!running) return;
        running = false;
        close();
        support.onEmitStatus(0, "Closed");
        support.shutdown();
    }

    private void close() {
        for (ServerSocket listener : listeners) closeQuietly(listener);
        for (Socket connection : connections) closeQuietly(connection);
        listeners.clear();
        connections.clear();
    }

    private void accept(ServerSocket listener, boolean socks) {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                connections.add(client);
                start("core-relay", () -> relay(client, socks));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void relay(Socket client, boolean socks) {
        Socket target = null;
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            target = socks ? socksConnect(in, out) : httpConnect(in, out);
            if (target == null) return;
            relayed.incrementAndGet();
            connections.add(target);
            Socket upstream = target;
            start("core-pipe", () -> pipe(in, upstream));
            pipe(upstream.getInputStream(), client);
        } catch (IOException e) {
            // the connection ends with the failing side
        } finally {
            closeQuietly(client);
            if (target != null) closeQuietly(target);
            connections.remove(client);
            connections.remove(target);
        }
    }

    /** HTTP proxy: CONNECT host:port, or an absolute-form request forwarded in origin form. */
    private Socket httpConnect(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        String[] parts = requestLine.split(" ");
        if (parts.length != 3) return reply(out, "400 Bad Request");
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim().toLowerCase(Locale.ROOT);
            if (!name.startsWith("proxy-")) headers.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        if (parts[0].equals("CONNECT")) {
            int colon = parts[1].lastIndexOf(':');
            if (colon < 0) return reply(out, "400 Bad Request");
            Socket target = connect(parts[1].substring(0, colon), Integer.parseInt(parts[1].substring(colon + 1)), out, false);
            if (target != null) out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return target;
        }
        URI uri = URI.create(parts[1]);
        if (!"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) return reply(out, "400 Bad Request");
        Socket target = connect(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort(), out, false);
        if (target == null) return null;
        String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        OutputStream upstream = target.getOutputStream();
        upstream.write((parts[0] + " " + path + " " + parts[2] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        headers.writeTo(upstream);
        upstream.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        upstream.flush();
        return target;
    }

    /** SOCKS5 without authentication, CONNECT only (IPv4, domain name or IPv6 targets). */
    private Socket socksConnect(InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        if (data.readUnsignedByte() != 5) return null;
        byte[] methods = new byte[data.readUnsignedByte()];
        data.readFully(methods);
        boolean noAuth = false;
        for (byte method : methods) noAuth |= method == 0;
        out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xff)});
        if (!noAuth) return null;
        int version = data.readUnsignedByte();
        int command = data.readUnsignedByte();
        data.readUnsignedByte();
        int type = data.readUnsignedByte();
        String host;
        if (type == 1 || type == 4) {
            byte[] address = new byte[type == 1 ? 4 : 16];
            data.readFully(address);
            host = InetAddress.getByAddress(address).getHostAddress();
        } else if (type == 3) {
            byte[] name = new byte[data.readUnsignedByte()];
            data.readFully(name);
            host = new String(name, StandardCharsets.US_ASCII);
        } else {
            out.write(new byte[]{5, 8, 0, 1, 0, 0, 0, 0, 0, 0});
            return null;
        }
        int port = data.readUnsignedShort();
        if (version != 5 || command != 1) {
            out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
            return null;
        }
        Socket target = connect(host, port, out, true);
        if (target != null) out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        return target;
    }

    private static Socket connect(String host, int port, OutputStream out, boolean socks) throws IOException {
        try {
            Socket target = new Socket();
            target.connect(new InetSocketAddress(host, port), 10_000);
            return target;
        } catch (IOException unreachable) {
            if (socks) {
                out.write(new byte[]{5, 4, 0, 1, 0, 0, 0, 0, 0, 0});
                return null;
            }
            return reply(out, "502 Bad Gateway");
        }
    }

    private static Socket reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
            if (line.size() > 16384) throw new IOException("line too long");
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(to);
        }
    }

    private static void start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
