package V0;

import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

import java.util.Collections;
import java.util.Set;

/**
 * One ::cue rule as the WebVTT parser copy (A0.f_2 kind 10) fills it in: media3's WebvttCssStyle keeps
 * its fields private, so the copy sets them here and toStyle() hands them to the real style. a target
 * id, b tag, c classes, d voice, e font family, f/g font colour and whether set, h/i background colour
 * and whether set, j underline, k bold, l italic (-1 unset, 1 on), m font-size unit (1 px, 2 em,
 * 3 %) and n its size, o ruby position, p text-combine-upright.
 */
public final class b_2 {
    public String a = "";
    public String b = "";
    public Set<String> c = Collections.emptySet();
    public String d = "";
    public String e;
    public int f;
    public boolean g;
    public int h;
    public boolean i;
    public int j = -1;
    public int k = -1;
    public int l = -1;
    public int m = -1;
    public float n;
    public int o = -1;
    public boolean p;

    public WebvttCssStyle toStyle() {
        WebvttCssStyle style = new WebvttCssStyle();
        style.setTargetId(this.a);
        style.setTargetTagName(this.b);
        style.setTargetClasses(this.c.toArray(new String[0]));
        style.setTargetVoice(this.d);
        if (this.e != null) {
            style.setFontFamily(this.e);
        }
        if (this.g) {
            style.setFontColor(this.f);
        }
        if (this.i) {
            style.setBackgroundColor(this.h);
        }
        if (this.j != -1) {
            style.setUnderline(this.j == 1);
        }
        if (this.k != -1) {
            style.setBold(this.k == 1);
        }
        if (this.l != -1) {
            style.setItalic(this.l == 1);
        }
        if (this.m != -1) {
            style.setFontSizeUnit(this.m);
            style.setFontSize(this.n);
        }
        if (this.o != -1) {
            style.setRubyPosition(this.o);
        }
        style.setCombineUpright(this.p);
        return style;
    }
}
