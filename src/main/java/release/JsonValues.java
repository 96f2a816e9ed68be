package release;

import app.bootstrap.JsonElement;
import app.bootstrap.JsonObject;
import app.bootstrap.JsonString;
import app.bootstrap.NumberValue;

/**
 * The app's typed readers of a parsed JSON node (JsonTokens.parse): each accepts only its own kind
 * of node and throws IllegalArgumentException otherwise, like the boolean read in
 * UpdateManifestVerifier. Whole numbers only for int and long.
 */
public final class JsonValues {
    private JsonValues() {
    }

    public static JsonObject asObject(JsonElement element) {
        if (element instanceof JsonObject) return (JsonObject) element;
        throw new IllegalArgumentException("JSON value must be an object");
    }

    public static int asInt(JsonElement element) {
        // The number's source text is parsed as written: "1.5", "1e3" or a value outside Int range
        // throws NumberFormatException, itself an IllegalArgumentException.
        return Integer.parseInt(number(element));
    }

    public static long asLong(JsonElement element) {
        // The same rule over Long range, so 3000000000 is accepted here but rejected by asInt.
        return Long.parseLong(number(element));
    }

    public static String asString(JsonElement element) {
        if (element instanceof JsonString) return ((JsonString) element).value;
        throw new IllegalArgumentException("JSON value must be a string");
    }

    private static String number(JsonElement element) {
        if (element instanceof NumberValue) return ((NumberValue) element).source;
        throw new IllegalArgumentException("JSON value must be a number");
    }
}
