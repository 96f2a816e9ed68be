/*
 * Serializes and parses JSON trees built from JsonElement nodes. writeValue walks a tree
 * recursively and writes objects, arrays, strings, numbers, booleans and null into a
 * StringBuilder, using writeString for escaping. The factory methods build single nodes. parse
 * runs a JsonReader over the whole input and rejects anything left after the value. writeValue
 * checks each number's source text against the shared number pattern before writing it.
 */
package app.bootstrap;

import app.collect.CollectionHelpers;
import kotlin.collections.CollectionsKt;
import app.collect.MapUtils;
import app.json.JsonReader;
import app.result.Pair;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class JsonTokens {
    /**
     * Space, newline, carriage return and tab, the four characters JSON allows between tokens.
     */
    public static final char[] WHITESPACE = {' ', '\n', '\r', '\t'};
    /**
     * Must match the whole text: an optional minus, then 0 or a digit run with no leading zero,
     * then an optional fraction and exponent. For example, -0.5e+3 matches, while 01, 1. and +1 do
     * not.
     */
    public static final Regex numberPattern = new Regex("-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?");

    /**
     * Writes value in quotes. Quote and backslash are escaped, backspace, tab, newline, form feed
     * and carriage return get their short escapes, other characters below a space throw, and all
     * other characters, non-ASCII included, are appended as they are. For example, a, quote, b
     * becomes a, backslash, quote, b inside the quotes.
     */
    public static void writeString(StringBuilder builder, String value) {
        builder.append('\"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\f') {
                if (c != '\r') {
                    if (c != '\"') {
                        if (c != '\\') {
                            switch (c) {
                                case 8:
                                    builder.append("\\b");
                                    break;
                                case 9:
                                    builder.append("\\t");
                                    break;
                                case 10:
                                    builder.append("\\n");
                                    break;
                                default:
                                    // Only characters without an escape above reach this point;
                                    // any remaining code below 0x20, such as 0x01, throws, and the
                                    // builder keeps the text already appended.
                                    if (c >= 0 && c < ' ') {
                                        throw new IllegalArgumentException("control character in JSON string");
                                    }
                                    builder.append(c);
                                    break;
                            }
                        } else {
                            builder.append("\\\\");
                        }
                    } else {
                        builder.append("\\\"");
                    }
                } else {
                    builder.append("\\r");
                }
            } else {
                builder.append("\\f");
            }
        }
        builder.append('\"');
    }

    /**
     * Dispatches on the node type and recurses into object fields and array items, so the nesting
     * depth is limited only by the call stack.
     */
    public static void writeValue(StringBuilder builder, JsonElement element) {
        if (element instanceof JsonObject) {
            builder.append('{');
            int index = 0;
            for (Object item : ((JsonObject) element).values.entrySet()) {
                int next = index + 1;
                // index goes negative only after int overflow past Integer.MAX_VALUE entries; the
                // helper throws in that case, and throw null just marks the branch as not
                // returning.
                if (index < 0) {
                    CollectionHelpers.throwIndexOverflow();
                    throw null;
                }
                Map.Entry entry = (Map.Entry) item;
                // A comma goes before every entry except the first, giving output such as
                // {"a":1,"b":2} with no trailing comma.
                if (index != 0) {
                    builder.append(',');
                }
                Object key = entry.getKey();
                // A null key or value fails the Kotlin null check partway through the object,
                // leaving the text already appended in the builder.
                Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
                writeString(builder, (String) key);
                builder.append(':');
                Object entryValue = entry.getValue();
                Intrinsics.checkNotNullExpressionValue(entryValue, "<get-value>(...)");
                writeValue(builder, (JsonElement) entryValue);
                index = next;
            }
            builder.append('}');
            return;
        }
        if (element instanceof ArrayValue) {
            builder.append('[');
            int index = 0;
            for (Object item : ((ArrayValue) element).values) {
                int next = index + 1;
                if (index < 0) {
                    CollectionHelpers.throwIndexOverflow();
                    throw null;
                }
                JsonElement value = (JsonElement) item;
                if (index != 0) {
                    builder.append(',');
                }
                writeValue(builder, value);
                index = next;
            }
            builder.append(']');
            return;
        }
        if (element instanceof JsonString) {
            writeString(builder, ((JsonString) element).value);
            return;
        }
        if (element instanceof NumberValue) {
            NumberValue number = (NumberValue) element;
            String source = number.source;
            // The stored source text is written verbatim, so it is checked first; a source such as
            // 1. or NaN throws instead of producing invalid JSON.
            if (!numberPattern.matches(source)) {
                throw new IllegalArgumentException("invalid JSON number");
            }
            builder.append(number.source);
            return;
        }
        if (element instanceof BooleanValue) {
            builder.append(((BooleanValue) element).value ? "true" : "false");
        } else {
            // Any node that is none of the handled types and is not the JsonNull singleton throws
            // NoWhenBranchMatchedException.
            if (!Intrinsics.areEqual(element, JsonNull.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }
            builder.append("null");
        }
    }

    /**
     * Wraps a snapshot made by toList, so later changes to the argument list do not reach the
     * node.
     */
    public static ArrayValue arrayOf(List list) {
        return new ArrayValue(CollectionsKt.toList(list));
    }

    /**
     * String.valueOf on an int always yields text that numberPattern accepts, such as -42, so
     * these nodes never fail in writeValue.
     */
    public static NumberValue numberOf(int value) {
        return new NumberValue(String.valueOf(value));
    }

    /**
     * Builds the object in argument order; a repeated key keeps its first position but takes the
     * last value, as LinkedHashMap.put does for an existing key.
     */
    public static JsonObject objectOf(Pair... pairs) {
        Pair[] copy = Arrays.copyOf(pairs, pairs.length);
        Intrinsics.checkNotNullParameter(copy, "pairs");
        int capacity = MapUtils.builderCapacity(copy.length);
        LinkedHashMap destination = new LinkedHashMap(capacity);
        for (Pair pair : copy) {
            destination.put(pair.first, pair.second);
        }
        return new JsonObject(destination);
    }

    public static JsonElement parse(String input) {
        JsonReader reader = new JsonReader(3, input);
        // Leading whitespace is skipped so that the value may be padded on both sides.
        reader.skipWhitespace();
        JsonElement value = reader.readValue(0);
        reader.skipWhitespace();
        // Once the value and any trailing whitespace are consumed, the reader must be at the end.
        // For example, for the input {} x the reader stops at index 3 of a length-4 input, and the
        // call throws.
        if (reader.position != input.length()) {
            throw new IllegalArgumentException("trailing data after JSON value");
        }
        return value;
    }

    /**
     * Runs the same null check as the JsonString constructor before the node is built.
     */
    public static JsonString stringOf(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return new JsonString(value);
    }
}
