package app.bootstrap;

import android.os.Build;

/**
 * The User-Agent the app sends on its own requests (entry config, covers, player, update): the app and
 * the Android release it runs on.
 */
public final class UserAgentProvider {
    private UserAgentProvider() {
    }

    public static String get() {
        // With RELEASE "14" this gives "ds-android/1.0 (Android 14)"; 1.0 is fixed here.
        return "ds-android/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }
}
