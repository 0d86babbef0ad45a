package com.altamirasoft.path_animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for the path-animation library's timing settings, per SVG path index.
 */
public interface PathAnimatorListener {
    TimeInterpolator getInterpolator(int index);

    long getDuration(int index);

    long getDelay(int index);

    int getRepeatMode(int index);

    int getRepeatCount(int index);

    int getDirection(int index);

    int getStartPoint(int index);
}
