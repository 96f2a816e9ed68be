package app.bootstrap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.result.FailureResult;

/**
 * JSON field readers for the API's answers: a required string, and optional string and long
 * fields that are null when the key is missing or JSON null.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static String requireString(JSONObject json, String key) throws JSONException {
        // opt gives null for a missing key and JSONObject.NULL for JSON null, so both fail the
        // String check, as do numbers and booleans.
        Object value = json.opt(key);
        if (!(value instanceof String)) {
            throw new JSONException("字段 " + key + " 无效");
        }
        return (String) value;
    }

    public static String optStringOrNull(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key or JSON null; any other non-string value still throws
        // through requireString.
        return json.isNull(key) ? null : requireString(json, key);
    }

    public static Long optLongOrNull(JSONObject json, String key) throws JSONException {
        // getLong throws when the value can't be read as a number.
        return json.isNull(key) ? null : json.getLong(key);
    }

    /** The objects of a JSON array, in order; an element that is not an object fails. */
    public static ArrayList<JSONObject> toObjectList(JSONArray array) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The failed result of a runCatching block (app.result.FailureResult, which ResultUtils reads). */
    public static Object createFailure(Throwable error) {
        return new FailureResult(error);
    }
}
