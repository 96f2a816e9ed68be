package app.util;

/**
 * Shared steps of the records' hashCode and toString bodies: each hash step adds a field's hash
 * to the running value and multiplies by the factor; each append step closes a toString.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /**
     * Example: hash 1, value 5 and factor 31 give (1 + 5) * 31 = 186. Overflow wraps without
     * error.
     */
    public static int hashInt(int value, int hash, int factor) {
        return (hash + Integer.hashCode(value)) * factor;
    }

    /**
     * value must not be null.
     */
    public static int hashString(int hash, String value, int factor) {
        return (hash + value.hashCode()) * factor;
    }

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false.
     */
    public static int hashBoolean(int hash, int factor, boolean value) {
        return (hash + Boolean.hashCode(value)) * factor;
    }

    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
