/*
 * Checks Utils.identifyDominantColor on PNG favicons built in memory: a near-white or black fill
 * yields the other colour, and a transparent or missing image yields -1.
 */
package com.samsung.android.app.sbrowseredge.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DominantColorsTest {

    /**
     * A 4 by 4 bitmap filled with main, with the two top-left pixels set to other, compressed to
     * PNG bytes.
     */
    private static byte[] favicon(int main, int other) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(main);
        bitmap.setPixel(0, 0, other);
        bitmap.setPixel(1, 0, other);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aNearlyWhiteOrBlackFaviconGivesItsMostVisibleColour() {
        // Only 2 of 16 pixels carry the colour, yet it wins over the white or black fill.
        assertEquals(0xFFCC3300, Utils.identifyDominantColor(favicon(0xFFFEFEFE, 0xFFCC3300)));
        assertEquals(0xFF3366CC, Utils.identifyDominantColor(favicon(0xFF000000, 0xFF3366CC)));
    }

    @Test
    public void aTransparentOrMissingFaviconGivesNoColour() {
        assertEquals(-1, Utils.identifyDominantColor(favicon(0x00000000, 0x00000000)));
        assertEquals(-1, Utils.identifyDominantColor(null));
    }
}
