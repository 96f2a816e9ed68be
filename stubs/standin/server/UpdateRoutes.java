/*
 * Stand-in for the app's server (test side only): the download base's release manifest and APK.
 * GET {downloadBase}/download/<app>-release.json answers the published release's manifest, signed
 * with the stand-in's own key (stubs/keys/release_signing_private.pem; the app's half is
 * res/raw/release_manifest_public_key.pem): SHA256withRSA over version, packageName, versionCode,
 * versionName, apkPath, sizeBytes, sha256, mandatory, publishedAt and releaseNotes joined by "\n".
 * GET {downloadBase}/download/<app>-<versionName>.apk serves the APK, whole (200) or from a
 * "Range: bytes=N-" offset (206 with Content-Range). With no release published both are 404.
 */
package standin.server;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateRoutes {
    /** The file names the app's update code asks for, under /download/. */
    public static final String FILE_PREFIX = "kuaibo-";

    /** One published release; a test may change any field before the app asks. */
    public static final class Release {
        public long versionCode;
        public String versionName;
        public byte[] apk;
        public String sha256;
        public long sizeBytes;
        public boolean mandatory;
        public String publishedAt = "2025-01-01T00:00:00Z";
        public String releaseNotes = "修复已知问题";

        public String apkPath() {
            return "/download/" + FILE_PREFIX + versionName + ".apk";
        }
    }

    private final StandInServer server;
    private final PrivateKey signer = Crypto.rsaPrivateKey("release_signing_private.pem");

    /** The published release, or null. */
    public volatile Release release;
    /** A body served as the manifest instead of the signed one; null to go back. */
    public volatile String manifestOverride;
    /** When set, the next APK answer declares its full length but stops after this many bytes. */
    public volatile Integer interruptNextApkAfter;
    /** The Range header of each APK request, in order (null when there was none). */
    public final List<String> apkRanges = new CopyOnWriteArrayList<>();

    private UpdateRoutes(StandInServer server) {
        this.server = server;
    }

    static void install(StandInServer server) {
        UpdateRoutes routes = new UpdateRoutes(server);
        server.update = routes;
        server.router.add(host -> host.equals(StandInServer.hostOf(server.downloadBase)), "GET", "/download/{file}", routes::download);
    }

    /** The APK the stand-in ships (stubs/update: package org.vellevia.ds, versionCode 2, versionName 1.1, signed with its own key). */
    public static byte[] standInApk() {
        try (InputStream in = UpdateRoutes.class.getResourceAsStream("/update/release-1.1.apk")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes a release of these APK bytes, with their true size and SHA-256. */
    public Release publish(long versionCode, String versionName, byte[] apk) {
        Release published = new Release();
        published.versionCode = versionCode;
        published.versionName = versionName;
        published.apk = apk;
        published.sizeBytes = apk.length;
        published.sha256 = sha256Hex(apk);
        release = published;
        return published;
    }

    /** Publishes the shipped APK as release 2 ("1.1"). */
    public Release publishStandInApk() {
        return publish(2, "1.1", standInApk());
    }

    /** The published release's manifest, signed. */
    public JSONObject manifest() throws Exception {
        Release r = release;
        JSONObject json = new JSONObject()
                .put("version", 1)
                .put("packageName", "org.vellevia.ds")
                .put("versionCode", r.versionCode)
                .put("versionName", r.versionName)
                .put("apkPath", r.apkPath())
                .put("sizeBytes", r.sizeBytes)
                .put("sha256", r.sha256)
                .put("mandatory", r.mandatory)
                .put("publishedAt", r.publishedAt)
                .put("releaseNotes", r.releaseNotes);
        return json.put("signature", sign(json));
    }

    /** The signature of a manifest's fields (all but "signature"). */
    public String sign(JSONObject manifest) throws Exception {
        String text = String.join("\n", String.valueOf(manifest.get("version")), manifest.getString("packageName"),
                String.valueOf(manifest.get("versionCode")), manifest.getString("versionName"), manifest.getString("apkPath"),
                String.valueOf(manifest.get("sizeBytes")), manifest.getString("sha256"), String.valueOf(manifest.get("mandatory")),
                manifest.getString("publishedAt"), manifest.getString("releaseNotes"));
        return Crypto.signRsa(signer, text);
    }

    private Router.Response download(Router.Request request) throws Exception {
        String file = request.params.get("file");
        Release r = release;
        if (file.equals(FILE_PREFIX + "release.json")) {
            String override = manifestOverride;
            if (override != null) return Router.Response.text(200, "application/json; charset=utf-8", override);
            if (r == null) throw new Router.ApiError(404, "NOT_FOUND", "暂无发布版本", false);
            return Router.Response.json(200, manifest());
        }
        if (r == null || !("/download/" + file).equals(r.apkPath())) throw new Router.ApiError(404, "NOT_FOUND", "未找到", false);
        String range = request.header("Range");
        apkRanges.add(range);
        int from = 0;
        if (range != null) {
            if (!range.matches("bytes=[0-9]+-")) throw new Router.ApiError(416, "RANGE_INVALID", "范围无效", false);
            long start = Long.parseLong(range.substring(6, range.length() - 1));
            if (start >= r.apk.length) {
                return Router.Response.empty(416).header("Content-Range", "bytes */" + r.apk.length);
            }
            from = (int) start;
        }
        byte[] body = Arrays.copyOfRange(r.apk, from, r.apk.length);
        Router.Response response = new Router.Response(range == null ? 200 : 206, "application/vnd.android.package-archive", body)
                .header("Accept-Ranges", "bytes");
        if (range != null) response.header("Content-Range", "bytes " + from + "-" + (r.apk.length - 1) + "/" + r.apk.length);
        Integer cut = interruptNextApkAfter;
        if (cut != null && cut < body.length) {
            interruptNextApkAfter = null;
            Router.Response cutShort = new Router.Response(response.status, response.contentType, Arrays.copyOf(body, cut))
                    .declared(body.length);
            cutShort.headers.putAll(response.headers);
            return cutShort;
        }
        return response;
    }

    static String sha256Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
