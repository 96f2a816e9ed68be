/*
 * Collects cue settings in public fields and turns them into a media3 Cue.Builder, filling unset
 * values from textAlignment. An unset position and anchor are derived from it, the layout
 * alignment is mapped from it, a fraction-type line that is unset or outside 0 to 1 becomes 1.0,
 * and the size is capped by the room the position leaves. Only buildCue reads the fields, and each
 * call makes a fresh Cue.Builder without changing them.
 */
package text.webvtt;

import android.text.Layout;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Log;

/**
 * Mutable cue settings; Cue.DIMEN_UNSET and Cue.TYPE_UNSET mark values left unset, resolved in
 * buildCue.
 */
public final class WebvttCueBuilder {
    public long endTime;
    public float line;
    public int lineAnchor;
    public int lineType;
    public float position;
    public int positionAnchor;
    public float size;
    public long startTime;
    public CharSequence text;
    public int textAlignment;
    public int textSizeType;

    public WebvttCueBuilder() {
        // With these defaults buildCue gives centered text at position 0.5 with anchor 1, line
        // type 1 with no line, and size 1.0.
        this.textAlignment = 2;
        this.line = Cue.DIMEN_UNSET;
        this.lineType = 1;
        this.lineAnchor = 0;
        this.position = Cue.DIMEN_UNSET;
        this.positionAnchor = Cue.TYPE_UNSET;
        this.size = 1.0f;
        this.textSizeType = Cue.TYPE_UNSET;
    }

    public final Cue.Builder buildCue() {
        float position = this.position;
        if (position == Cue.DIMEN_UNSET) {
            int alignmentType = this.textAlignment;
            // Alignment 4 puts an unset position at 0.0, 5 at 1.0, and every other value at 0.5.
            position = alignmentType != 4 ? alignmentType != 5 ? 0.5f : 1.0f : 0.0f;
        }
        int anchor = this.positionAnchor;
        if (anchor == Cue.TYPE_UNSET) {
            int alignmentType = this.textAlignment;
            // For an unset anchor, alignments 1 and 4 give 0 (start), 3 and 5 give 2 (end), and
            // any other value gives 1 (middle).
            if (alignmentType != 1) {
                if (alignmentType != 3) {
                    if (alignmentType == 4) {
                        anchor = 0;
                    } else if (alignmentType != 5) {
                        anchor = 1;
                    } else {
                        anchor = 2;
                    }
                } else {
                    anchor = 2;
                }
            } else {
                anchor = 0;
            }
        }
        Cue.Builder cueBuilder = new Cue.Builder();
        int alignmentType = this.textAlignment;
        Layout.Alignment alignment = null;
        if (alignmentType != 1) {
            if (alignmentType != 2) {
                if (alignmentType != 3) {
                    if (alignmentType == 4) {
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                    } else if (alignmentType != 5) {
                        // An unknown alignment only logs; the null alignment is still passed to
                        // setTextAlignment.
                        Log.w("WebvttCueParser", "Unknown textAlignment: " + alignmentType);
                    } else {
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    }
                } else {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                }
            } else {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        cueBuilder.setTextAlignment(alignment);
        float line = this.line;
        int lineType = this.lineType;
        // Line type 0 is Cue.LINE_TYPE_FRACTION; for it an unset or out-of-range line such as 1.2
        // becomes 1.0, while a line of another type passes through even when unset.
        if (line != Cue.DIMEN_UNSET && lineType == 0 && (line < 0.0f || line > 1.0f)) {
            line = 1.0f;
        } else if (line == Cue.DIMEN_UNSET && lineType == 0) {
            line = 1.0f;
        }
        cueBuilder.setLine(line, lineType);
        cueBuilder.setLineAnchor(this.lineAnchor);
        cueBuilder.setPosition(position);
        cueBuilder.setPositionAnchor(anchor);
        float size = this.size;
        // The size is limited by the room left between the position and the edge its anchor faces
        if (anchor != 0) {
            if (anchor != 1) {
                if (anchor != 2) {
                    // An explicitly set positionAnchor other than 0, 1 or 2 ends the build with an
                    // IllegalStateException carrying that value.
                    throw new IllegalStateException(String.valueOf(anchor));
                }
            } else if (position <= 0.5f) {
                position *= 2.0f;
            } else {
                position = (1.0f - position) * 2.0f;
            }
        } else {
            position = 1.0f - position;
        }
        // position now holds the room left: position 0.3 with anchor 1 gives 0.6, so size 1.0
        // becomes 0.6; anchor 0 at 0.75 gives 0.25.
        cueBuilder.setSize(Math.min(size, position));
        cueBuilder.setVerticalType(this.textSizeType);
        CharSequence charSequence = this.text;
        // Null text leaves the builder's text untouched.
        if (charSequence != null) {
            cueBuilder.setText(charSequence);
        }
        return cueBuilder;
    }
}
