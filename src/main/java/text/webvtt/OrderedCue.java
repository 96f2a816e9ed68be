package text.webvtt;

import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

/**
 * Sorted by order alone, ascending; content is ignored, so different cues with equal order compare
 * as 0.
 */
public final class OrderedCue implements Comparable<OrderedCue> {
    public final WebvttCssStyle content;
    public final int order;

    public OrderedCue(int order, WebvttCssStyle content) {
        this.order = order;
        this.content = content;
    }

    @Override // java.lang.Comparable
    public final int compareTo(OrderedCue orderedCue) {
        return Integer.compare(this.order, orderedCue.order);
    }
}
