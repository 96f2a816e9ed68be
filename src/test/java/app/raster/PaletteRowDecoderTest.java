/*
 * Checks PaletteRowDecoder's run-length decoding of palette codes into an ARGB buffer laid out row
 * by row over the given Rect. Each test sets palette entries directly, decodes a short
 * ParsableBitArray into 8 slots (a 4×2 Rect), and compares the whole array.
 */
package app.raster;

import static org.junit.Assert.*;

import android.graphics.Rect;
import androidx.media3.common.util.ParsableBitArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaletteRowDecoderTest {
    @Test
    public void runsFillTheirRowFromThePalette() {
        PaletteRowDecoder decoder = new PaletteRowDecoder();
        int[] colors = {0x00000000, 0x00123456, 0x00ABCDEF};
        // The alpha argument is a 4-bit value doubled into both nibbles: 15 gives 0xFF123456 and 8
        // gives 0x88ABCDEF, as the expected output shows.
        decoder.palette[1] = PaletteRowDecoder.withAlpha(PaletteRowDecoder.paletteAt(colors, 1), 15);
        decoder.palette[2] = PaletteRowDecoder.withAlpha(PaletteRowDecoder.paletteAt(colors, 2), 8);
        // An index past the end of the colour table (9 here, with only 3 colours) falls back to
        // the first colour.
        assertEquals(colors[0], PaletteRowDecoder.paletteAt(colors, 9));

        // Row 0: code 0xD is three pixels of entry 1; code 0x0002 fills the rest with entry 2.
        int[] out = new int[8];
        decoder.decodeRows(new ParsableBitArray(new byte[] {(byte) 0xD0, 0x00, 0x20}), true, new Rect(0, 0, 4, 2), out);
        // Row 1 receives no codes, so its four slots keep their initial 0.
        assertArrayEquals(new int[] {0xFF123456, 0xFF123456, 0xFF123456, 0x88ABCDEF, 0, 0, 0, 0}, out);
    }

    @Test
    public void inputThatEndsBeforeItsRowsStopsDecoding() throws InterruptedException {
        // Row 0 gets three pixels from 0xD, then the data ends a pixel short of the row.
        PaletteRowDecoder decoder = new PaletteRowDecoder();
        decoder.palette[1] = 0xFF123456;
        int[] out = new int[8];
        // Decoding runs on its own daemon thread so that a decoder looping on exhausted input
        // fails the isAlive check after 10 s instead of hanging the test run.
        Thread decoding = new Thread(() -> decoder.decodeRows(new ParsableBitArray(new byte[] {(byte) 0xD0}), true, new Rect(0, 0, 4, 2), out));
        decoding.setDaemon(true);
        decoding.start();
        decoding.join(10000);
        assertFalse(decoding.isAlive());
        // Only the three decoded pixels are written; the missing fourth pixel and all of row 1
        // stay 0.
        assertArrayEquals(new int[] {0xFF123456, 0xFF123456, 0xFF123456, 0, 0, 0, 0, 0}, out);
    }
}
