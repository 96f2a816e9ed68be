package app.log;

import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers the coroutine bodies share (a class that merged Kotlin runtime calls with the
 * app's JSON readers): the result check, a set of accepted HTTP statuses and a required string field.
 */
public final class CoroutineHelpers {
    private CoroutineHelpers() {
    }

    public static void throwOnFailure(Object result) {
        // Throws the held exception when the result is a failure; otherwise returns.
        ResultKt.throwOnFailure(result);
    }

    public static Set<Integer> acceptedStatuses(int status) {
        // A set holding just this one status.
        return SetsKt.setOf(status);
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        // Same rule as requireString: a missing, null or non-string value throws JSONException.
        return app.bootstrap.AppLogger.requireString(json, key);
    }
}
