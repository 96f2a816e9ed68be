/*
 * Decides whether an incoming version record may replace the stored one. The loader calls it while
 * holding the prefs lock.
 */
package app.bootstrap;

import kotlin.text.Regex;

public abstract class RuntimeConfigValidator {
    public static final Regex sha256Pattern = new Regex("^[0-9a-f]{64}$");

    /**
     * Accepts a positive version with a 64-character lowercase hex digest when nothing is stored,
     * when the version is higher, or when the version is the same with an identical digest. For
     * example, with version 3 stored, incoming 2 fails as a rollback, and incoming 3 with a
     * different digest fails as a conflict.
     */
    public static void validateVersion(RuntimeVersionRecord stored, RuntimeVersionRecord incoming) {
        int incomingVersion = incoming.version;
        if (incomingVersion <= 0) {
            throw new IllegalArgumentException("运行配置版本无效");
        }
        if (!sha256Pattern.matches(incoming.payloadSha256)) {
            throw new IllegalArgumentException("运行配置摘要无效");
        }
        if (stored == null) {
            return;
        }
        int storedVersion = stored.version;
        if (incomingVersion < storedVersion) {
            throw new IllegalArgumentException("运行配置版本回退");
        }
        if (incomingVersion != storedVersion) {
            return;
        }
        if (incoming.payloadSha256.equals(stored.payloadSha256)) {
            return;
        }
        throw new IllegalArgumentException("运行配置版本内容冲突");
    }
}
