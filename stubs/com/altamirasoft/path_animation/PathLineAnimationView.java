package com.altamirasoft.path_animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the path-animation library's view, with no SVG renderer: it reads the raw SVG to
 * count its paths, and start brings the view in after the delay, over the longest path's delay
 * and duration, with the first path's interpolator, as its listener gives them.
 */
public class PathLineAnimationView extends ImageView {
    private PathListener mPathListener;
    private PathAnimatorListener mPathAnimatorListener;
    private int mPathCount;

    public PathLineAnimationView(Context context) {
        super(context);
    }

    public PathLineAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathLineAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSVG(int rawId) {
        try (InputStream in = getResources().openRawResource(rawId)) {
            String svg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            mPathCount = svg.split("<path", -1).length - 1;
        } catch (IOException e) {
            mPathCount = 0;
        }
    }

    public void setOnPathListener(PathListener listener) {
        mPathListener = listener;
    }

    public void setOnPathAnimatorListener(PathAnimatorListener listener) {
        mPathAnimatorListener = listener;
    }

    /**
     * Where the library draws each SVG path's stroke over time, this stub only animates imageAlpha
     * to 255 with one animator. PathListener's stroke settings and the repeat, direction and
     * start-point values are never read.
     */
    public void start(long delay) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "imageAlpha", 255);
        long duration = 0;
        if (mPathAnimatorListener != null) {
            for (int i = 0; i < mPathCount; i++) {
                duration = Math.max(duration,
                        mPathAnimatorListener.getDelay(i) + mPathAnimatorListener.getDuration(i));
            }
            animator.setInterpolator(mPathAnimatorListener.getInterpolator(0));
        }
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.start();
    }
}
