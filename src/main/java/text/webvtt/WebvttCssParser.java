/*
 * Tokenizes WebVTT CSS text held in a ParsableByteArray. skipWhitespaceAndComments moves past
 * blanks and block comments, readIdentifier consumes a run of name characters, and readNextToken
 * combines them to yield one identifier or one single-character token per call. The static methods
 * advance the buffer's position as they consume and reuse the StringBuilder they are given as
 * scratch.
 */
package text.webvtt;

import androidx.media3.common.util.ParsableByteArray;

import java.util.regex.Pattern;

public final class WebvttCssParser {
    public static final Pattern fontSizePattern;
    public static final Pattern voicePattern;
    public final ParsableByteArray buffer = new ParsableByteArray();
    public final StringBuilder textBuilder = new StringBuilder();

    static {
        // Captures the quoted name in a selector such as [voice="narrator"], giving narrator.
        voicePattern = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");
        // Matches a number with an optional fractional part followed by px, em or %, e.g. "1.5em"
        // gives groups "1.5" and "em"; "5" or "5pt" does not match.
        fontSizePattern = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");
    }

    /**
     * Accepts ASCII letters, digits, '#', '-', '.' and '_' from the current position up to the
     * first other byte or the limit, then skips exactly that many bytes; if the first byte is not
     * accepted it returns an empty string and leaves the position unchanged.
     */
    public static String readIdentifier(ParsableByteArray input, StringBuilder sb) {
        sb.setLength(0);
        int position = input.getPosition();
        int limit = input.limit();
        boolean done = false;
        while (position < limit && !done) {
            char c = (char) input.getData()[position];
            if ((c < 'A' || c > 'Z') && ((c < 'a' || c > 'z') && !((c >= '0' && c <= '9') || c == '#' || c == '-' || c == '.' || c == '_'))) {
                done = true;
            } else {
                position++;
                sb.append(c);
            }
        }
        input.skipBytes(position - input.getPosition());
        return sb.toString();
    }

    /**
     * Returns null once only whitespace and comments remain; otherwise a full identifier, or else
     * one byte read as a character, so " .cls{" yields ".cls" and then "{".
     */
    public static String readNextToken(ParsableByteArray input, StringBuilder sb) {
        skipWhitespaceAndComments(input);
        if (input.bytesLeft() == 0) {
            return null;
        }
        String identifier = readIdentifier(input, sb);
        if (!identifier.isEmpty()) {
            return identifier;
        }
        return "" + ((char) input.readUnsignedByte());
    }

    public static void skipWhitespaceAndComments(ParsableByteArray input) {
        boolean skipped = input.bytesLeft() > 0;
        while (skipped) {
            boolean found = false;
            if (input.bytesLeft() > 0) {
                int position = input.getPosition();
                char c = (char) input.getData()[position];
                if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                    int limit = input.limit();
                    if (position + 2 <= limit) {
                        int next = position + 1;
                        byte[] data = input.getData();
                        // Bytes 47 and 42 are '/' and '*'; the bound check above keeps both reads
                        // inside the limit.
                        if (data[position] == 47 && data[next] == 42) {
                            // Skip a block comment up to and including "*/", or to the end if it is unclosed
                            position += 2;
                            while (true) {
                                int after = position + 1;
                                if (after < limit) {
                                    if (((char) data[position]) == '*' && ((char) data[after]) == '/') {
                                        position = after + 1;
                                        break;
                                    }
                                    position = after;
                                } else {
                                    position = limit;
                                    break;
                                }
                            }
                            input.skipBytes(position - input.getPosition());
                            found = true;
                        }
                    }
                } else {
                    input.skipBytes(1);
                    found = true;
                }
            }
            skipped = found;
        }
    }
}
