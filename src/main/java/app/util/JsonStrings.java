package app.util;

import org.json.JSONObject;

/** JSON text helpers. */
public final class JsonStrings {
    private JsonStrings() {
    }

    /** The string's JSON escape, without the surrounding quotes. */
    public static String escape(String text) {
        String quoted = JSONObject.quote(text);
        // quote always wraps the text in double quotes. For example, a"b gives a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }
}
