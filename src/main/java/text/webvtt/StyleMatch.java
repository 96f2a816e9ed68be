package text.webvtt;

import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

/**
 * Sorted by score alone, ascending; style is ignored, so different cues with equal score compare
 * as 0.
 */
public final class StyleMatch implements Comparable<StyleMatch> {
    public final WebvttCssStyle style;
    public final int score;

    public StyleMatch(int score, WebvttCssStyle style) {
        this.score = score;
        this.style = style;
    }

    @Override // java.lang.Comparable
    public final int compareTo(StyleMatch other) {
        return Integer.compare(this.score, other.score);
    }
}
