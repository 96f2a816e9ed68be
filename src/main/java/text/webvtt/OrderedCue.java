package text.webvtt;

import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

/**
 * Sorted by score alone, ascending; style is ignored, so different cues with equal score compare
 * as 0.
 */
public final class OrderedCue implements Comparable<OrderedCue> {
    public final WebvttCssStyle style;
    public final int score;

    public OrderedCue(int score, WebvttCssStyle style) {
        this.score = score;
        this.style = style;
    }

    @Override // java.lang.Comparable
    public final int compareTo(OrderedCue other) {
        return Integer.compare(this.score, other.score);
    }
}
