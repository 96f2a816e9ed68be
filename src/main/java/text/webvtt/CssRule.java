package text.webvtt;

import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

import java.util.Collections;
import java.util.Set;

/**
 * One ::cue rule as the WebVTT parser copy (shared.MergedHolder kind 10) fills it in: media3's WebvttCssStyle keeps
 * its fields private, so the copy sets them here and toStyle() hands them to the real style. Font colour
 * and background colour count only once their has- flag is set; underline, bold and italic are -1 unset,
 * 1 on; fontSizeUnit is 1 px, 2 em, 3 %.
 */
public final class CssRule {
    /**
     * The target fields start non-null, so toStyle() passes them without checks.
     */
    public String targetId = "";
    public String targetTagName = "";
    public Set<String> targetClasses = Collections.emptySet();
    public String targetVoice = "";
    public String fontFamily;
    public int fontColor;
    public boolean hasFontColor;
    public int backgroundColor;
    public boolean hasBackgroundColor;
    /**
     * -1 means unset for these ints. toStyle() then leaves the style's own default in place.
     */
    public int underline = -1;
    public int bold = -1;
    public int italic = -1;
    public int fontSizeUnit = -1;
    public float fontSize;
    public int rubyPosition = -1;
    public boolean combineUpright;

    public WebvttCssStyle toStyle() {
        WebvttCssStyle style = new WebvttCssStyle();
        style.setTargetId(this.targetId);
        style.setTargetTagName(this.targetTagName);
        // The set becomes an array in its iteration order.
        style.setTargetClasses(this.targetClasses.toArray(new String[0]));
        style.setTargetVoice(this.targetVoice);
        if (this.fontFamily != null) {
            style.setFontFamily(this.fontFamily);
        }
        if (this.hasFontColor) {
            style.setFontColor(this.fontColor);
        }
        if (this.hasBackgroundColor) {
            style.setBackgroundColor(this.backgroundColor);
        }
        if (this.underline != -1) {
            style.setUnderline(this.underline == 1);
        }
        if (this.bold != -1) {
            style.setBold(this.bold == 1);
        }
        if (this.italic != -1) {
            style.setItalic(this.italic == 1);
        }
        // The size is applied only together with its unit. A fontSize set without a unit is
        // dropped.
        if (this.fontSizeUnit != -1) {
            style.setFontSizeUnit(this.fontSizeUnit);
            style.setFontSize(this.fontSize);
        }
        if (this.rubyPosition != -1) {
            style.setRubyPosition(this.rubyPosition);
        }
        // combineUpright has no unset state, so it is always written.
        style.setCombineUpright(this.combineUpright);
        return style;
    }
}
