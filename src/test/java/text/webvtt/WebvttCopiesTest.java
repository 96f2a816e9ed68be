/*
 * Calls package-level helpers of text.webvtt directly. It checks the cue settings that
 * WebvttCueBuilder.buildCue resolves, the tokens from WebvttCssParser.readNextToken, its
 * fontSizePattern, and the orderings of OrderedCue and CueEntry.
 */
package text.webvtt;

import static org.junit.Assert.*;

import android.text.Layout;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.webvtt.WebvttCssStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebvttCopiesTest {
    @Test
    public void cueSettingsAndStyleTokensAreParsed() {
        WebvttCueBuilder settings = new WebvttCueBuilder();
        settings.text = "hello";
        settings.position = 0.8f;
        settings.lineType = 0;
        settings.line = 1.5f;
        Cue centred = settings.buildCue().build();
        assertEquals(Layout.Alignment.ALIGN_CENTER, centred.textAlignment);
        assertEquals(Cue.ANCHOR_TYPE_MIDDLE, centred.positionAnchor);
        assertEquals(0.4f, centred.size, 1e-6f);
        assertEquals(1.0f, centred.line, 0f);

        settings.textAlignment = 5;
        // With position cleared, the asserts expect alignment 5 to yield position 1.0 anchored at
        // the end.
        settings.position = Cue.DIMEN_UNSET;
        Cue right = settings.buildCue().build();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, right.textAlignment);
        assertEquals(1.0f, right.position, 0f);
        assertEquals(Cue.ANCHOR_TYPE_END, right.positionAnchor);

        ParsableByteArray css = new ParsableByteArray("::cue(#id) { /* note */ color: red }".getBytes());
        StringBuilder scratch = new StringBuilder();
        List<String> tokens = new ArrayList<>();
        // readNextToken returns null at the end of the input. The CSS comment and the whitespace
        // yield no tokens, and :: yields two ':' tokens.
        for (String token; (token = WebvttCssParser.readNextToken(css, scratch)) != null; ) {
            tokens.add(token);
        }
        assertEquals(Arrays.asList(":", ":", "cue", "(", "#id", ")", "{", "color", ":", "red", "}"), tokens);
        Matcher size = WebvttCssParser.fontSizePattern.matcher(".5em");
        assertTrue(size.matches());
        // A value with no digit before the point still matches, and group 2 holds the unit.
        assertEquals("em", size.group(2));

        List<OrderedCue> matches = new ArrayList<>(List.of(new OrderedCue(3, new WebvttCssStyle()), new OrderedCue(1, new WebvttCssStyle())));
        // sort(null) uses OrderedCue's natural order, so score 1 comes before score 3.
        matches.sort(null);
        assertEquals(1, matches.get(0).score);
        List<CueEntry> elements = new ArrayList<>(List.of(new CueEntry(new StartTag(7), 9), new CueEntry(new StartTag(2), 5)));
        // byStartPosition orders entries by their start tag's position.
        elements.sort(CueEntry.byStartPosition);
        assertEquals(2, elements.get(0).startTag.position);
    }
}
