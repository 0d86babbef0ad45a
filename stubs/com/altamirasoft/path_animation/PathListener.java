package com.altamirasoft.path_animation;

import android.graphics.Paint;

/**
 * Stand-in for the path-animation library's stroke settings, per SVG path index.
 */
public interface PathListener {
    int getLineWidth(int index);

    int getLineColor(int index);

    Paint.Cap getLineCapStyle(int index);
}
