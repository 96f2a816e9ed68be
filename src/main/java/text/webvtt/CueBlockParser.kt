package text.webvtt

import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.text.webvtt.WebvttCueInfo
import androidx.media3.extractor.text.webvtt.WebvttCueParser
import java.util.regex.Matcher
import java.util.regex.Pattern

/** The cue-block side of the WebVTT parser copy: CUE_HEADER_PATTERN the timing-line pattern, parseCue the cue whose timing line matched. */
object CueBlockParser {
    @JvmField
    val CUE_HEADER_PATTERN: Pattern = WebvttCueParser.CUE_HEADER_PATTERN

    /**
     * media3 parses the settings and text after a matched timing line in a private method; its public
     * parseCue reads the id and timing lines itself, so they are put back in front of the rest of the
     * block, and input moves past what the cue used.
     */
    @JvmStatic
    fun parseCue(id: String?, matcher: Matcher, input: ParsableByteArray, styles: List<CssRule>): WebvttCueInfo? {
        // Rebuilds the lines the caller already consumed. For example, id "c1" gives
        // "c1\n00:01.000 --> 00:02.000\n"; with no id, only the timing line is rebuilt.
        val head = (if (id != null) id + "\n" else "") + matcher.group(0) + "\n"
        val headBytes = head.toByteArray(Charsets.UTF_8)
        // Copies input from position to limit; input itself does not move until the cue is parsed.
        val block = ParsableByteArray(headBytes + input.data.copyOfRange(input.position, input.limit()))
        val cue = WebvttCueParser.parseCue(block, styles.map { it.toStyle() })
        // block.position also counts the rebuilt head, so headBytes.size is taken off. A 30-byte
        // head with block at 75 skips 45 bytes of input.
        input.skipBytes(block.position - headBytes.size)
        return cue
    }
}
