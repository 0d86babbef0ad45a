/*
 * Counts each opaque colour among a bitmap's pixels and returns the one with the largest share.
 * Optionally it skips the darkest and brightest colours, judged by luminance.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the most frequent opaque colour of an image, such as a favicon.
 */
public class DominantColors {
    /**
     * Returns -1 when the bitmap is null or has no opaque pixel. With includeExtremes false, the
     * near-black and near-white colours are not counted, so a more visible one is chosen.
     */
    public int getDominantColor(Bitmap bitmap, boolean includeExtremes) {
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Every pixel is read at once, one int per pixel, so memory grows with width times height.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int counted = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            // Forcing alpha to full merges a partly transparent pixel with the opaque pixel of the
            // same RGB, so both count as one colour.
            int color = pixel | 0xFF000000;
            double luminance = getLuminance(color);
            if (!includeExtremes
                    && (luminance < Utils.LUMINANCE_MIN_RANGE || luminance > Utils.LUMINANCE_MAX_RANGE)) {
                continue;
            }
            Integer count = counts.get(color);
            counts.put(color, count == null ? 1 : count + 1);
            counted++;
        }

        DominantColorObj dominant = null;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            // Example: 12 of 16 counted pixels give 75.0. counted is above zero whenever the map
            // has an entry, so the division is never by zero.
            float percentage = entry.getValue() * 100f / counted;
            // Strict greater-than keeps the first of equally common colours in the map's iteration
            // order.
            if (dominant == null || percentage > dominant.percentage) {
                dominant = new DominantColorObj(entry.getKey(), percentage);
            }
        }
        return dominant == null ? -1 : dominant.color;
    }

    /**
     * Perceived brightness on a 0-255 scale.
     */
    public double getLuminance(int color) {
        // The weights sum to 1, so pure red gives 76.245 and white gives 255.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }
}
