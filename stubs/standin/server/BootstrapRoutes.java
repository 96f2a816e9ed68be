/*
 * Stand-in for the app's server (test side only): the routes the app's start runs through. The
 * entry config (https://storage.example/app/e, a KBP1 envelope), the runtime lease (a KBC1
 * envelope) and the proxy exit probe (/health/204 on every host). Formats: see stubs/README.md.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

public final class BootstrapRoutes {
    /** The one proxy node of each lease. The proxy core stand-in never contacts it. */
    static final String[] NODE = {"node-1", "stand-in", "edge.example", "443", "6f1c2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f",
            "edge.example", "q7VxN1hJt0gZkP4sW2yC9mLrA6dFeB3uH8oTnIcXjKs", "a1b2c3d4", "chrome", "xtls-rprx-vision", "100"};

    private final StandInServer server;
    private final byte[] entryKey = Crypto.key("endpoints_envelope_key.bin");
    private final PrivateKey entrySigner = Crypto.rsaPrivateKey("endpoints_signing_private.pem");
    private final byte[] runtimeKey = Crypto.key("runtime_client_key_v1.bin");
    private final PrivateKey runtimeSigner = Crypto.rsaPrivateKey("runtime_signing_private.pem");

    private BootstrapRoutes(StandInServer server) {
        this.server = server;
    }

    static void install(StandInServer server) {
        BootstrapRoutes routes = new BootstrapRoutes(server);
        server.bootstrap = routes;
        Router router = server.router;
        router.add(StandInServer.ENTRY_HOST, "GET", "/app/e", request -> {
            String override = server.entryOverride;
            return Router.Response.text(200, "text/plain; charset=utf-8", override != null ? override : routes.sealEntryConfig(routes.entryConfigJson()));
        });
        router.add("*", "GET", "/health/204", request -> Router.Response.empty(204));
        router.add(server::isApiHost, "GET", "/v1/runtime/lease", request -> {
            server.requireInstallation(request);
            if (!server.leaseAvailable) throw new Router.ApiError(404, "LEASE_UNAVAILABLE", "暂无独立线路", false);
            long issuedAt = System.currentTimeMillis() / 1000;
            String config = routes.sealRuntimeConfig(routes.runtimeConfigJson(request.host));
            return Router.Response.json(200, new JSONObject().put("config", config).put("issuedAt", issuedAt));
        });
    }

    /** The entry config as signed plain JSON, from the server's current settings. */
    public String entryConfigJson() throws Exception {
        List<String> lines = new ArrayList<>(List.of("Nimbly-Endpoints-v1", String.valueOf(server.configVersion), server.configUpdated));
        lines.addAll(server.apiBases);
        lines.add(server.downloadBase);
        Boolean proxy = server.proxyEnabled;
        if (proxy != null) lines.add(proxy ? "1" : "0");
        JSONObject json = new JSONObject()
                .put("version", server.configVersion)
                .put("updated", server.configUpdated)
                .put("apiBases", new JSONArray(server.apiBases))
                .put("downloadBase", server.downloadBase);
        if (proxy != null) json.put("proxyEnabled", proxy.booleanValue());
        return json.put("signature", Crypto.signRsa(entrySigner, String.join("\n", lines))).toString();
    }

    /** "KBP1." envelope of a plain entry config, sealed with the app's envelope key. */
    public String sealEntryConfig(String json) {
        return Crypto.seal("KBP1.", entryKey, "Nimbly-Endpoints-Envelope-v1", json);
    }

    /**
     * The runtime config (lease) as signed plain JSON: one node, and the probe on the API host the lease was asked
     * from (the app trusts a probe only on the hosts of the API bases it uses: the config's, or its built-in entry's).
     */
    public String runtimeConfigJson(String probeHost) throws Exception {
        String probe = "https://" + probeHost + "/health/204";
        JSONObject node = new JSONObject()
                .put("id", NODE[0]).put("name", NODE[1]).put("address", NODE[2]).put("port", Integer.parseInt(NODE[3]))
                .put("uuid", NODE[4]).put("serverName", NODE[5]).put("publicKey", NODE[6]).put("shortId", NODE[7])
                .put("fingerprint", NODE[8]).put("flow", NODE[9]).put("weight", Integer.parseInt(NODE[10]));
        String signed = "Acme-Runtime-v1\n" + server.leaseVersion + "\n" + String.join("|", NODE[0], NODE[2], NODE[3], NODE[4],
                NODE[5], NODE[6], NODE[7], NODE[8], NODE[9], NODE[10]);
        return new JSONObject()
                .put("version", server.leaseVersion)
                .put("probeUrl", probe)
                .put("nodes", new JSONArray().put(node))
                .put("signature", Crypto.signRsa(runtimeSigner, signed))
                .toString();
    }

    /** "KBC1." envelope of a plain runtime config, sealed with the app's runtime client key. */
    public String sealRuntimeConfig(String json) {
        return Crypto.seal("KBC1.", runtimeKey, "Acme-Client-Bootstrap-v1", json);
    }
}
