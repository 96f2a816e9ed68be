package release;

import app.update.UpdateInfo;

import okhttp3.HttpUrl;

/**
 * The app's binding of a checked release to its download base (UpdateManifestFetcher): the APK is
 * fetched from the base the manifest came from plus the release's signed apkPath.
 */
public final class ApkUrlResolver {
    private ApkUrlResolver() {
    }

    public static void resolve(HttpUrl baseUrl, UpdateInfo info) {
        // Only one leading slash is stripped, so a path starting "//" still begins with a slash
        // when appended.
        String path = info.apkPath.startsWith("/") ? info.apkPath.substring(1) : info.apkPath;
        info.apkUrl = baseUrl.newBuilder().addPathSegments(path).build();
    }
}
