/*
 * Builds a drag outline by stamping an icon's alpha mask around its own position and then cutting
 * the mask back out. What remains is a ring as wide as the stroke. One process-wide instance holds
 * the stroke width.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws the outline of an icon's shape, which the slot buttons show in place of the icon while it
 * is dragged.
 */
public class DragOutlineHelper {
    private static DragOutlineHelper sInstance;

    private final int mThickness;

    private DragOutlineHelper(Context context) {
        // The stroke is the display density rounded, and at least one pixel: density 2.625 gives
        // 3. The first context's density is kept for as long as the instance lives.
        mThickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    public static synchronized DragOutlineHelper obtain(Context context) {
        if (sInstance == null) {
            sInstance = new DragOutlineHelper(context);
        }
        return sInstance;
    }

    /**
     * Replaces what the canvas holds of the bitmap with a line of the given colour around the
     * bitmap's opaque shape.
     */
    public void createIconDragOutline(Bitmap bitmap, Canvas canvas, int color) {
        Bitmap shape = bitmap.extractAlpha();
        // Clearing first keeps anything drawn on the canvas earlier from showing through the ring.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Nine stamps, at minus, zero and plus the thickness on each axis, grow the shape by that
        // many pixels on every side.
        for (int dx = -mThickness; dx <= mThickness; dx += mThickness) {
            for (int dy = -mThickness; dy <= mThickness; dy += mThickness) {
                canvas.drawBitmap(shape, dx, dy, paint);
            }
        }
        // DST_OUT erases wherever the unshifted shape is opaque, which removes the interior.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(shape, 0, 0, paint);
        // Only the extracted mask is recycled; the caller's bitmap is left untouched.
        shape.recycle();
    }
}
