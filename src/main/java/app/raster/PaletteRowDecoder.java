/*
 * Expands run-length coded palette indices from a bit reader into an int pixel array, filling
 * every other row of the clip area per call. decodeRows reads only the palette field; the other
 * fields are state kept alongside it.
 */
package app.raster;

import androidx.media3.common.util.ParsableBitArray;

import android.graphics.Rect;

import java.util.Arrays;

public final class PaletteRowDecoder {
    public final int[] palette = new int[4];
    public int lastColor = -1;
    public int lastIndex = -1;
    public int[] runs;
    public int rowWidth;
    public int rowHeight;
    public boolean flipped;
    public boolean hasAlpha;
    public Rect clipRect;

    /**
     * An index outside the array falls back to the first color.
     */
    public static int paletteAt(int[] colors, int index) {
        return index >= 0 && index < colors.length ? colors[index] : colors[0];
    }

    /**
     * Keeps the low 24 color bits and puts alpha times 17 in the top byte, so alpha 15 gives 255
     * and 8 gives 136.
     */
    public static int withAlpha(int color, int alpha) {
        return color & 16777215 | (alpha * 17) << 24;
    }

    public final void decodeRows(ParsableBitArray reader, boolean flip, Rect clip, int[] out) {
        int boundedWidth = clip.width();
        int boundedHeight = clip.height();
        // Without flip, decoding starts on row 1; with it, on row 0. out is addressed as rows of
        // the clip width, so it needs width times height entries.
        int y = !flip ? 1 : 0;
        int offset = y * boundedWidth;
        while (true) {
            int x = 0;
            while (true) {
                // the run code is read one nibble at a time until it is long enough
                int count = 1;
                int n = 0;
                int index;
                int repeat;
                while (true) {
                    if (n >= count || count > 64) {
                        index = n & 3;
                        // Codes 0 to 3 fill the rest of the row; larger codes take the color from
                        // the low two bits and the run length from the bits above. For example,
                        // nibble 9 gives index 1 with a run of 2, and nibbles 0, 0, 0, 2 give
                        // index 2 to the row's end.
                        repeat = n < 4 ? boundedWidth : n >> 2;
                        break;
                    }
                    if (reader.bitsLeft() < 4) {
                        index = -1;
                        repeat = 0;
                        break;
                    }
                    n = (n << 4) | reader.readBits(4);
                    count <<= 2;
                }
                // Out of data before the rows are done: decoding stops with what was written.
                if (index < 0) {
                    return;
                }
                int write = Math.min(repeat, boundedWidth - x);
                if (write > 0) {
                    Arrays.fill(out, offset, offset + write, this.palette[index]);
                    x += write;
                    offset += write;
                }
                if (x >= boundedWidth) {
                    // rows are interlaced, so only every other row is filled here
                    y += 2;
                    if (y >= boundedHeight) {
                        return;
                    }
                    offset = y * boundedWidth;
                    // Each new row starts on a byte boundary of the input.
                    reader.byteAlign();
                    break;
                }
            }
        }
    }
}
