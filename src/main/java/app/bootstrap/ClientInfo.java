/*
 * Returns the built-in client version, cut at any '-' and required to be three dot-separated digit
 * runs, or throws IllegalArgumentException.
 */
package app.bootstrap;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class ClientInfo {
    public static final Regex versionPattern = new Regex("^[0-9]+\\.[0-9]+\\.[0-9]+$");

    public static String clientVersion() {
        // Keeps the text before the first '-', or the whole string if there is none; for example,
        // 2.3.4-beta would be checked as 2.3.4.
        String version = StringsKt.substringBefore("1.0.28", '-', "1.0.28");
        if (versionPattern.matches(version)) {
            return version;
        }
        throw new IllegalArgumentException("客户端版本格式无效");
    }
}
