/*
 * Each call returns a new cubic path curve from (0,0) to (1,1). Both start slowly, and
 * sineInOut90's second control point at x 0.1 makes it settle sooner.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Time curves of the no-items animation.
 */
public class InterpolatorUtil {
    public static Interpolator sineInOut33() {
        return new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    }

    public static Interpolator sineInOut90() {
        return new PathInterpolator(0.33f, 0f, 0.1f, 1f);
    }
}
