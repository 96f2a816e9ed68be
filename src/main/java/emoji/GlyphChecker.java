package emoji;

import android.text.TextPaint;

/**
 * Tells whether the system font already draws a sequence, as emoji2's DefaultGlyphChecker does
 * (which keeps its paint and builder private).
 */
public final class GlyphChecker {
    /**
     * Each thread gets its own builder, which is null until that thread sets one.
     */
    public static final ThreadLocal<StringBuilder> stringBuilder = new ThreadLocal<>();
    public final TextPaint paint;

    public GlyphChecker() {
        this.paint = new TextPaint();
        // A fixed size of 10.
        this.paint.setTextSize(10.0f);
    }
}
