/*
 * Serves several unrelated roles through one kind, data and position triple. As a JSON cursor,
 * data is the input String and position the next index: readValue parses recursively, and
 * readString, readLiteral, consumeChar and skipWhitespace each advance position in place, so every
 * call continues where the previous one stopped. As a growable long list (kind 5), data is a
 * long[] and position the count. As a time-ordered binary heap, data is a HeapNode[] used from
 * slot 1 and position the last filled slot, with siftUp and removeNode keeping each node's index
 * equal to its slot. As an accessibility command, perform applies position as a bottom sheet
 * state, and for kind 1 toString describes media brand codes.
 */
package app.json;

import app.bootstrap.ArrayValue;
import app.bootstrap.BooleanValue;
import app.bootstrap.JsonElement;
import app.bootstrap.JsonNull;
import app.bootstrap.JsonObject;
import app.bootstrap.JsonString;
import app.bootstrap.JsonTokens;
import app.bootstrap.NumberValue;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import heap.HeapNode;
import androidx.media3.container.Mp4Box;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import com.google.common.base.Preconditions;
import com.google.common.primitives.ImmutableIntArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Each method casts data to the type its role expects, so calling a method meant for a different
 * role fails with a ClassCastException.
 */
public final class JsonReader implements AccessibilityViewCommand {
    // What data and position hold depends on the constructor used; kind tells them apart.
    public final int kind;
    /**
     * Holds the input String, the long[] buffer, the HeapNode[] heap array, a BottomSheetBehavior
     * or an ImmutableIntArray, depending on which methods the instance serves.
     */
    public Object data;
    /**
     * Acts as the JSON read cursor, the element count of the long buffer, the last used heap slot,
     * the bottom sheet state for perform, the major brand for kind 1, or a 0/1 flag for kind 7.
     */
    public int position;

    /**
     * Leaves data null and position 0, so a caller must assign data before using any method that
     * casts it; the byte parameter only gives this constructor a distinct signature.
     */
    public JsonReader(int kind, byte unused) {
        this.kind = kind;
    }


    public JsonReader(int[] compatibleBrands, int majorBrand) {
        this.kind = 1;
        this.position = majorBrand;
        ImmutableIntArray brandList;
        // A null array and an empty array both become an empty ImmutableIntArray; otherwise the
        // array is cloned before copying, so later changes to the caller's array do not reach this
        // instance.
        if (compatibleBrands != null) {
            if (compatibleBrands.length == 0) {
                brandList = ImmutableIntArray.of();
            } else {
                brandList = ImmutableIntArray.copyOf(compatibleBrands.clone());
            }
        } else {
            brandList = ImmutableIntArray.of();
        }
        this.data = brandList;
    }

    /**
     * Sets position to 1 if any of the three flags is set and to 0 only when all are false; for
     * example, (false, true, false) gives 1.
     */
    public JsonReader(boolean first, boolean second, boolean third) {
        this.kind = 7;
        byte b = 0;
        if (first || second || third)
            b = 1;
        this.position = b;
    }

    public JsonReader(int kind, Serializable data) {
        this.kind = kind;
        this.data = data;
    }

    /**
     * Takes position first and kind second, the reverse of the order in the two-argument
     * constructors.
     */
    public JsonReader(int position, int kind, Object data) {
        this.kind = kind;
        this.data = data;
        this.position = position;
    }

    /**
     * Starts an empty list with position 0 as the count; a negative capacity makes the array
     * allocation throw.
     */
    public JsonReader(int capacity) {
        kind = 5;
        data = new long[capacity];
    }

    public void addLong(long value) {
        int count = position;
        long[] buffer = (long[]) data;
        // Doubles a full buffer before the write: with capacity 4 and 4 stored values, the array
        // becomes 8 long and the value lands at index 4.
        if (count == buffer.length)
            data = Arrays.copyOf(buffer, count * 2);
        // Reads data again because the growth step may have replaced the array.
        long[] current = (long[]) data;
        current[position++] = value;
    }

    public void addLongs(long[] values) {
        int newPos = position + values.length;
        long[] buffer = (long[]) data;
        // Grows to the larger of double the length and the exact need: a length-4 buffer holding 3
        // values plus 6 new ones needs 9, and max(8, 9) gives 9. An empty values array changes
        // nothing.
        if (newPos > buffer.length)
            data = Arrays.copyOf(buffer, Math.max(buffer.length * 2, newPos));
        // Copies into the possibly new array, starting at the old count, then moves the count past
        // the appended values.
        System.arraycopy(values, 0, (long[]) data, position, values.length);
        position = newPos;
    }

    public boolean consumeChar(char expected) {
        // Checks the bound first, so at the end of the text it returns false instead of throwing.
        // Position moves only on a match, which lets callers probe for optional characters such as
        // a closing bracket or a comma.
        if (position < ((String) data).length() && ((String) data).charAt(position) == expected) {
            position++;
            return true;
        }
        return false;
    }

    public long getLong(int index) {
        // Only indices below the count are readable, even when the buffer is longer; spare slots
        // past the count are rejected.
        if (index < 0 || index >= position)
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + position);
        return ((long[]) data)[index];
    }

    /**
     * Moves node up from the given slot in a 1-based heap stored in data, where slot p's parent is p >> 1;
     * slot 0 is never used, so reaching parent slot 0 means the node is at the root.
     */
    public void siftUp(int slot, HeapNode node) {
        while (true) {
            int parentSlot = slot >> 1;
            if (parentSlot == 0)
                break;
            HeapNode parent = ((HeapNode[]) data)[parentSlot];
            Intrinsics.checkNotNull(parent);
            // Stops once node.time is at least the parent's time, because compare(0, diff) <= 0
            // means diff >= 0. Equal times therefore do not move up, and the smallest time ends at
            // slot 1.
            if (Intrinsics.compare(0L, node.time - parent.time) <= 0)
                break;
            // Moves the parent down into the current slot and updates its index so removeNode can
            // find it later; node itself is written only once its final slot is known.
            parent.index = slot;
            ((HeapNode[]) data)[slot] = parent;
            slot = parentSlot;
        }
        ((HeapNode[]) data)[slot] = node;
        // Keeps the invariant that every node's index equals its array slot.
        node.index = slot;
    }

    public void readLiteral(String literal, JsonElement value) {
        if (!StringsKt.regionMatches((String) data, position, literal, 0, literal.length(), false))
            throw new IllegalArgumentException("invalid JSON literal");
        position += literal.length();
    }

    /**
     * Removes node by filling its slot with the last heap element, then moves that element up or
     * down to restore time order.
     */
    public void removeNode(HeapNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        int slot = node.index;
        // An index of -1 marks a node that is not in the heap, and this method sets it on removal,
        // so removing the same node twice throws here.
        if (slot == -1)
            throw new IllegalArgumentException("Failed requirement.");
        // Position is the last filled slot, so data[position] is the element that will fill the
        // gap.
        int lastSlot = position;
        HeapNode last = ((HeapNode[]) data)[lastSlot];
        Intrinsics.checkNotNull(last);
        node.index = -1;
        ((HeapNode[]) data)[lastSlot] = null;
        // Clears the last slot and shrinks the count first, so the sift-down below never treats
        // the old last slot as a child.
        position -= 1;
        // When node was itself the last element, its slot is already cleared and nothing has to
        // move.
        if (node == last) {
            return;
        }
        long timeDiff = last.time - node.time;
        // The sign of last.time - node.time picks the direction. Equal times reuse the slot
        // directly; a larger time for last means it may sink below children; a smaller time means
        // it may rise past parents through siftUp.
        int order = Intrinsics.compare(0L, timeDiff);
        if (order == 0) {
            last.index = slot;
            ((HeapNode[]) data)[slot] = last;
        } else if (order < 0) {
            // Sifts down with a moving hole: children move up into the hole until last fits, and
            // last is written only once, at the end.
            int hole = slot;
            HeapNode next;
            while (true) {
                // Children of slot hole are at 2*hole and 2*hole+1; with hole = 3 those are slots 6 and 7.
                int left = hole << 1;
                int right = left + 1;
                HeapNode child;
                // With both children inside the count, the smaller time is chosen; compare(0,
                // right - left) >= 0 holds when right.time <= left.time, so ties pick the right
                // child.
                if (right <= position) {
                    child = ((HeapNode[]) data)[left];
                    Intrinsics.checkNotNull(child);
                    next = ((HeapNode[]) data)[right];
                    Intrinsics.checkNotNull(next);
                    long times = next.time - child.time;
                    if (Intrinsics.compare(0L, times) >= 0) {
                        child = next;
                    }
                } else {
                    // No left child inside the count means hole is a leaf, and last settles there.
                    if (left > position) {
                        ((HeapNode[]) data)[hole] = last;
                        last.index = hole;
                        return;
                    }
                    // Only a left child exists here, as when hole is 3 and the count is 6.
                    child = ((HeapNode[]) data)[left];
                    Intrinsics.checkNotNull(child);
                }
                timeDiff = child.time - last.time;
                // Stops when the chosen child's time is at least last.time, so last settles above
                // that child.
                if (Intrinsics.compare(0L, timeDiff) <= 0) {
                    break;
                }
                // Relies on each node's index equalling its slot: the child's old slot becomes the
                // next hole before the child's index is rewritten.
                slot = child.index;
                child.index = hole;
                ((HeapNode[]) data)[hole] = child;
                hole = slot;
            }
            last.index = hole;
            ((HeapNode[]) data)[hole] = last;
        } else
            siftUp(slot, last);
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior<View>) data).setState(position);
        return true;
    }

    public void skipWhitespace() {
        // Advances past characters that match one of the first four entries of
        // JsonTokens.WHITESPACE. It stops at the first other character, leaving position on it, or
        // at the end of the text.
        while (position < ((String) data).length()) {
            char ch = ((String) data).charAt(position);
            char[] chars = JsonTokens.WHITESPACE;
            int index = 0;
            int found = -1;
            while (index < 4) {
                if (ch == chars[index]) {
                    found = index;
                    break;
                }
                index++;
            }
            if (found < 0)
                return;
            position++;
        }
    }

    public String readString() {
        // Expects position on the opening quote and leaves it just after the closing quote,
        // returning the unescaped content.
        if (!consumeChar('"'))
            throw new IllegalArgumentException("missing string quote");
        StringBuilder builder = new StringBuilder();
        while (true) {
            if (position >= ((String) data).length())
                throw new IllegalArgumentException("unterminated JSON string");
            // Moves position past each character before inspecting it, so on return position
            // already sits after the closing quote.
            position = position + 1;
            char c = ((String) data).charAt(position - 1);
            if (c == '"') {
                // Checks pairing over the decoded text, so surrogates from raw characters and from
                // backslash-u escapes are judged alike. A high surrogate directly followed by a
                // low one passes; a lone high surrogate, or a low surrogate first, throws.
                int index = 0;
                while (index < builder.length()) {
                    char unit = builder.charAt(index);
                    if (Character.isHighSurrogate(unit)) {
                        if (index + 1 >= builder.length() || !Character.isLowSurrogate(builder.charAt(index + 1)))
                            throw new IllegalArgumentException("unpaired Unicode surrogate");
                        // Skips the low half of a valid pair so it is not checked again as a lone
                        // low surrogate.
                        index++;
                    } else if (Character.isLowSurrogate(unit)) {
                        throw new IllegalArgumentException("unpaired Unicode surrogate");
                    }
                    index++;
                }

                String result = builder.toString();
                Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                return result;
            }
            if (c == '\\') {
                // A backslash as the very last character throws instead of reading past the end.
                if (position >= ((String) data).length())
                    throw new IllegalArgumentException("unterminated JSON escape");
                position = position + 1;
                char escape = ((String) data).charAt(position - 1);
                // Quote, slash and backslash stand for themselves, the letters b, f, n, r and t
                // map to their control characters, and any other character throws.
                if (escape != '"') {
                    if (escape != '/') {
                        if (escape != '\\') {
                            if (escape != 'b') {
                                if (escape != 'f') {
                                    if (escape != 'n') {
                                        if (escape != 'r') {
                                            if (escape != 't') {
                                                if (escape != 'u') {
                                                    throw new IllegalArgumentException("invalid JSON escape");
                                                }
                                                // Needs four more characters. They are parsed as
                                                // base 16 and appended as a single UTF-16 unit, so a
                                                // character above the basic plane needs two
                                                // consecutive escapes; position then skips those
                                                // four characters.
                                                if (position + 4 > ((String) data).length())
                                                    throw new IllegalArgumentException("short Unicode escape");
                                                int start = position;
                                                String hex = ((String) data).substring(start, start + 4);
                                                Intrinsics.checkNotNullExpressionValue(hex, "substring(...)");
                                                Integer code = StringsKt.toIntOrNull(hex, 16);
                                                if (code == null) {
                                                    throw new IllegalArgumentException("invalid Unicode escape");
                                                }
                                                int unit = code;
                                                position = position + 4;
                                                builder.append((char) unit);
                                            } else {
                                                builder.append('\t');
                                            }
                                        } else {
                                            builder.append('\r');
                                        }
                                    } else {
                                        builder.append('\n');
                                    }
                                } else {
                                    builder.append('\f');
                                }
                            } else {
                                builder.append('\b');
                            }
                        } else {
                            builder.append(escape);
                        }
                    } else {
                        builder.append(escape);
                    }
                } else {
                    builder.append('"');
                }
            } else {
                // Raw characters below 32 must be escaped, so a literal newline inside the quotes
                // throws; all other characters are copied as they are.
                if (Intrinsics.compare(c, 32) < 0) {
                    throw new IllegalArgumentException("control character in JSON string");
                }
                builder.append(c);
            }
        }
    }

    /**
     * Parses one value starting exactly at position, without skipping leading whitespace or
     * checking what follows; containers call it again with depth + 1 for each member. Starting
     * from 0, a value enclosed by 25 containers exceeds the limit of 24 and throws.
     */
    public JsonElement readValue(int depth) {
        if (depth > 24) {
            throw new IllegalArgumentException("JSON nesting is too deep");
        }
        // Running out of text where a value should start, as after a trailing colon, throws here.
        if (position >= ((String) data).length()) {
            throw new IllegalArgumentException("unexpected end of JSON");
        }

        char ch = ((String) data).charAt(position);
        JsonElement result;
        // Keeps object members in text order in a LinkedHashMap and skips whitespace around keys,
        // colons, values and commas.
        if (ch == '{') {//read map
            int valueDepth = depth + 1;
            position = position + 1;
            skipWhitespace();
            LinkedHashMap map = new LinkedHashMap<>();
            // An object with only whitespace inside, such as { }, closes here without reading a
            // key.
            if (consumeChar('}')) {
                result = new JsonObject(map);
            } else {
                while (true) {
                    // The end of the text where a key should be reports the same error as a key
                    // that is not a string.
                    if (position >= ((String) data).length()) {
                        throw new IllegalArgumentException("object key must be a string");
                    }

                    // A trailing comma, as in {"a":1,}, reaches this check with a closing brace
                    // instead of a quote and throws.
                    if (((String) data).charAt(position) != '"') {
                        throw new IllegalArgumentException("object key must be a string");
                    }

                    String key = readString();
                    // Compares keys after unescaping, so a key written with a backslash-u escape
                    // for a letter duplicates the same key written plainly.
                    if (map.containsKey(key)) {
                        throw new IllegalArgumentException("duplicate JSON object key");
                    }

                    skipWhitespace();
                    if (!consumeChar(':')) {
                        throw new IllegalArgumentException("missing colon after object key");
                    }

                    skipWhitespace();
                    // Parses the member's value one level deeper; the next non-space character
                    // must then close the object or be a comma.
                    map.put(key, readValue(valueDepth));
                    skipWhitespace();
                    if (consumeChar('}')) {
                        result = new JsonObject(map);
                        break;
                    }

                    if (!consumeChar(',')) {
                        throw new IllegalArgumentException("missing comma in object");
                    }

                    skipWhitespace();
                }
            }
        } else if (ch == '[') {//read list
            int elementDepth = depth + 1;
            position = position + 1;
            skipWhitespace();
            ArrayList elements = new ArrayList();
            // An empty array such as [ ] closes before any element is read. After that, each
            // element must be followed by a comma or the closing bracket, so [1,] fails when the
            // element after the comma starts with ] and is rejected as an invalid value.
            if (consumeChar(']')) {
                result = new ArrayValue(elements);
            } else {
                while (true) {
                    elements.add(readValue(elementDepth));
                    skipWhitespace();
                    if (consumeChar(']')) {
                        result = new ArrayValue(elements);
                        break;
                    }

                    if (!consumeChar(',')) {
                        throw new IllegalArgumentException("missing comma in array");
                    }

                    skipWhitespace();
                }
            }
        } else {
            // The first character selects the value type. The literal types build their value
            // before readLiteral checks the full word, so a mismatch throws without returning it.
            if (ch == '"') {
                result = new JsonString(readString());
            } else if (ch == 't') {
                BooleanValue booleanValue = new BooleanValue(true);
                readLiteral("true", booleanValue);
                result = booleanValue;
            } else if (ch == 'f') {
                BooleanValue booleanValue = new BooleanValue(false);
                readLiteral("false", booleanValue);
                result = booleanValue;
            } else if (ch == 'n') {
                result = JsonNull.INSTANCE;
                readLiteral("null", result);
            } else {
                if (ch != '-') {
                    // Only a minus sign or a digit can begin a number; ':' follows '9', so this
                    // range is exactly the digits.
                    if('0' > ch || ch >= ':') {
                        throw new IllegalArgumentException("invalid JSON value");
                    }
                }
                // Numbers follow the JSON grammar: an optional minus, then 0 or a digit 1-9 with
                // more digits, then an optional fraction and an optional exponent. The text is
                // kept as written, so -12.5e+3 becomes a NumberValue of exactly that substring.
                String text = (String) data;
                int start = this.position;

                // A lone minus at the end of the text throws here; a minus followed by a non-digit
                // throws further down as an invalid number.
                if (consumeChar('-')) {
                    if (this.position >= text.length()) {
                        throw new IllegalArgumentException("invalid JSON number");
                    }
                }

                char c;
                // A leading 0 must stand alone as the integer part, so 012 throws, while 0, 0.5
                // and 0e1 go on to the fraction and exponent checks after this branch.
                if (consumeChar('0')) {
                    if (this.position < text.length()) {
                        char q = text.charAt(this.position);
                        if ('0' <= q && q < ':') {
                            throw new IllegalArgumentException("leading zero in JSON number");
                        }
                    }
                }
                else {
                    // The non-zero integer path reads its own fraction and exponent and always
                    // returns or throws, so only the zero path reaches the shared checks below.
                    if (this.position < text.length()) {
                        char q = text.charAt(this.position);
                        if ('1' <= q && q < ':') {
                            ++this.position;

                            char d;
                            while (this.position < text.length()) {
                                d = text.charAt(this.position);
                                if ('0' <= d && d < ':') {
                                    ++this.position;
                                } else {
                                    break;
                                }
                            }

                            // A dot needs at least one digit after it: 1. and 1.e5 both throw as
                            // invalid fractions.
                            if (consumeChar('.')) {
                                if (this.position < text.length()) {
                                    d = text.charAt(this.position);
                                    if ('0' <= d && d < ':') {
                                        while (this.position < text.length()) {
                                            c = text.charAt(this.position);
                                            if ('0' <= c && c < ':') {
                                                ++this.position;
                                            } else {
                                                break;
                                            }
                                        }

                                        // The exponent marker e or E may take one sign but then
                                        // needs a digit, so 1.5e+ throws while 1.5E-3 is accepted.
                                        if (this.position < text.length() && (text.charAt(this.position) == 'e' || text.charAt(this.position) == 'E')) {
                                            ++this.position;
                                            if (this.position < text.length() && (text.charAt(this.position) == '+' || text.charAt(this.position) == '-')) {
                                                ++this.position;
                                            }

                                            if (this.position < text.length()) {
                                                c = text.charAt(this.position);
                                                if ('0' <= c && c < ':') {
                                                    while (this.position < text.length()) {
                                                        c = text.charAt(this.position);
                                                        if (('0' <= c && c < ':')) {
                                                            ++this.position;
                                                        } else {
                                                            break;
                                                        }
                                                    }

                                                    String number = text.substring(start, this.position);
                                                    Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                                                    result = new NumberValue(number);
                                                    return result;
                                                }
                                            }

                                            throw new IllegalArgumentException("invalid JSON exponent");
                                        }

                                        String number = text.substring(start, this.position);
                                        Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                                        result = new NumberValue(number);
                                        return result;
                                    }
                                }

                                throw new IllegalArgumentException("invalid JSON fraction");
                            }

                            // Handles an exponent directly after the integer part, as in 25e3.
                            if (this.position < text.length() && (text.charAt(this.position) == 'e' || text.charAt(this.position) == 'E')) {
                                ++this.position;
                                if (this.position < text.length() && (text.charAt(this.position) == '+' || text.charAt(this.position) == '-')) {
                                    ++this.position;
                                }

                                if (this.position < text.length()) {
                                    c = text.charAt(this.position);
                                    if ('0' <= c && c < ':') {
                                        while (this.position < text.length()) {
                                            c = text.charAt(this.position);
                                            if (('0' <= c && c < ':')) {
                                                ++this.position;
                                            } else {
                                                break;
                                            }
                                        }

                                        String number = text.substring(start, this.position);
                                        Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                                        result = new NumberValue(number);
                                        return result;
                                    }
                                }

                                throw new IllegalArgumentException("invalid JSON exponent");
                            }

                            String number = text.substring(start, this.position);
                            Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                            result = new NumberValue(number);
                            return result;
                        }
                    }

                    // Reached when the character after an optional minus is not a digit, as in -a.
                    throw new IllegalArgumentException("invalid JSON number");
                }

                char d;
                // Handles a fraction after a lone 0, as in 0.25 or -0.5.
                if (this.consumeChar('.')) {
                    if (this.position < text.length()) {
                        d = text.charAt(this.position);
                        if ('0' <= d && d < ':') {
                            while (this.position < text.length()) {
                                d = text.charAt(this.position);
                                if ('0' <= d && d < ':') {
                                    ++this.position;
                                } else {
                                    break;
                                }
                            }

                            if (this.position < text.length() && (text.charAt(this.position) == 'e' || text.charAt(this.position) == 'E')) {
                                ++this.position;
                                if (this.position < text.length() && (text.charAt(this.position) == '+' || text.charAt(this.position) == '-')) {
                                    ++this.position;
                                }

                                if (this.position < text.length()) {
                                    char q = text.charAt(this.position);
                                    if ('0' <= q && q < ':') {
                                        while (this.position < text.length()) {
                                            q = text.charAt(this.position);
                                            if (('0' <= q && q < ':')) {
                                                ++this.position;
                                            } else {
                                                break;
                                            }
                                        }

                                        String number = text.substring(start, this.position);
                                        Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                                        result = new NumberValue(number);
                                        return result;
                                    }
                                }

                                throw new IllegalArgumentException("invalid JSON exponent");
                            }

                            String number = text.substring(start, this.position);
                            Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                            result = new NumberValue(number);
                            return result;
                        }
                    }

                    throw new IllegalArgumentException("invalid JSON fraction");
                }

                // Handles an exponent after a lone 0 with no fraction, as in 0e5.
                if (this.position < text.length() && (text.charAt(this.position) == 'e' || text.charAt(this.position) == 'E')) {
                    ++this.position;
                    if (this.position < text.length() && (text.charAt(this.position) == '+' || text.charAt(this.position) == '-')) {
                        ++this.position;
                    }

                    if (this.position < text.length()) {
                        d = text.charAt(this.position);
                        if ('0' <= d && d < ':') {
                            while (this.position < text.length()) {
                                d = text.charAt(this.position);
                                if (('0' <= d && d < ':')) {
                                    ++this.position;
                                } else {
                                    break;
                                }
                            }

                            String number = text.substring(start, this.position);
                            Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                            result = new NumberValue(number);
                            return result;
                        }
                    }

                    throw new IllegalArgumentException("invalid JSON exponent");
                }

                // Returns a plain zero or negative zero, such as 0 or -0, with position left on
                // the next character.
                String number = text.substring(start, this.position);
                Intrinsics.checkNotNullExpressionValue(number, "substring(...)");
                result = new NumberValue(number);
            }
        }



        return result;
    }

    @Override
    public String toString() {
        // For kind 1, prints the major brand and the compatible list, each turned into its box
        // type string by Mp4Box, giving UnsupportedBrands{major=..., compatible=[...]}; every
        // other kind falls back to Object's default text.
        switch (this.kind) {
            case 1: {
                ImmutableIntArray brandList = (ImmutableIntArray) this.data;
                ArrayList list = new ArrayList<>(brandList.length());
                for (int i = 0; i < brandList.length(); i++) {
                    Preconditions.checkElementIndex(i, brandList.length());
                    list.add(Mp4Box.getBoxTypeString(brandList.get(i)));
                }
                String majorBrand = Mp4Box.getBoxTypeString(this.position) ;
                return "UnsupportedBrands{major=" + majorBrand + ", compatible=" + list + "}";
            }
            default:
                return super.toString();
        }

    }


}
