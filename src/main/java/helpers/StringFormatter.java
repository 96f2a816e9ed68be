package helpers;

/**
 * Outlined hashCode steps of the data-class records (one step of Kotlin's data-class hashCode
 * each): add the value's hash, then multiply.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static int combineString(int hash, String value, int multiplier) {
        // A null string adds 0, as Kotlin's data-class hashCode does for a null property, and the
        // int overflow wraps. Example: hash 1, "a" (97) and multiplier 31 give (1 + 97) * 31 =
        // 3038.
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    /**
     * The argument order differs from combineString: the value comes first and the running hash
     * second.
     */
    public static int combineInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false. Example: hash 0 with true and
     * multiplier 31 gives 38161.
     */
    public static int combineBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** A message and a number, as a builder (ResumeRangeChecker's HTTP status message). */
    public static StringBuilder newBuilder(String text, int value) {
        // The number follows the text directly, with no separator: "code " and 404 give "code
        // 404".
        return new StringBuilder(text).append(value);
    }

    // The same steps under the names other callers use.
    public static int hashWithString(int hash, String value, int multiplier) {
        // This and the two aliases below compute exactly what combineString and combineInt
        // compute, with the same argument order.
        return combineString(hash, value, multiplier);
    }

    public static int mixHash(int hash, String value, int multiplier) {
        return combineString(hash, value, multiplier);
    }

    public static int hashWithInt(int value, int hash, int multiplier) {
        return combineInt(value, hash, multiplier);
    }

    /** Outlined string concatenations. */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String prefix, int value) {
        return prefix + value;
    }

    public static String format(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The builder itself keeps the appended text. Example: a builder holding "a", with "b" and
     * ")", answers "ab)".
     */
    public static String appendAndClose(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** Three strings joined (FindVerifiedApkFunction's cached APK name). */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
