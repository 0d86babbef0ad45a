/*
 * Plays the intro animation of an empty-list screen: a path-drawn SVG icon is traced path by path
 * while a main text and a sub-description slide into place and fade in. startNoItemsAnimation
 * stores the views in fields and sets the icon's stroke style and per-path timing through two
 * listeners. It then waits for the first pre-draw pass before starting anything. showInitAnimation
 * resets the views to an offset, transparent state and animates the texts back, with the
 * sub-description 100 ms behind the main text. release detaches the icon listeners and drops the
 * view references but keeps the activity.
 */
package com.samsung.android.app.sbrowseredge.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.altamirasoft.path_animation.PathAnimatorListener;
import com.altamirasoft.path_animation.PathLineAnimationView;
import com.altamirasoft.path_animation.PathListener;
import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.util.InterpolatorUtil;

public class EdgeSVGNoItemViewAnimationHelper {

    /**
     * Delay in milliseconds shared by the icon tracing and the main text; the sub-description
     * waits this plus 100, so 300 ms.
     */
    private static final long START_DELAY = 200;
    /**
     * The slide outlasts the fade, so each text is fully opaque at 333 ms but keeps moving until
     * 500 ms.
     */
    private static final long TRANSLATION_DURATION = 500;
    private static final long ALPHA_DURATION = 333;

    /**
     * Views are held in fields so the pre-draw callback and release can reach them after
     * startNoItemsAnimation has returned.
     */
    private Activity mActivity;
    private PathLineAnimationView mNoItemIcon;
    private TextView mMainText;
    private TextView mSubTextDescription;

    public EdgeSVGNoItemViewAnimationHelper(Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Returns without doing anything when the activity is null or destroyed, or when the icon is
     * null; either text view may be null and is then skipped. A second call replaces the stored
     * views and listeners and adds another pre-draw listener.
     */
    public void startNoItemsAnimation(PathLineAnimationView noItemIcon, TextView mainText, TextView subTextDescription) {
        if (mActivity == null || mActivity.isDestroyed() || noItemIcon == null) {
            return;
        }

        mNoItemIcon = noItemIcon;
        mMainText = mainText;
        mSubTextDescription = subTextDescription;

        mNoItemIcon.setSVG(R.raw.internet);
        mNoItemIcon.setOnPathListener(new PathListener() {
            @Override
            public int getLineWidth(int index) {
                // The stroke width is read from a dimension resource on each call and is the same
                // for every path index.
                return mActivity.getResources().getDimensionPixelOffset(R.dimen.edge_no_items_icon_line_width);
            }
            @Override
            public int getLineColor(int index) {
                return Color.BLACK;
            }
            @Override
            public Paint.Cap getLineCapStyle(int index) {
                return Paint.Cap.ROUND;
            }
        });

        mNoItemIcon.setOnPathAnimatorListener(new PathAnimatorListener() {
            // Chooses between two parallel timing tables, one with three entries per path and one
            // with five; getters below fall back to defaults for indexes past the chosen table.
            private boolean mIsDream = "".equalsIgnoreCase("dream");

            // Values are looked up per path index; with the five-entry tables, for example, path 1
            // gets a 400 ms delay and a 350 ms duration.
            private int[] mDuration = mIsDream ?
                    new int[] {500, 350, 350} :
                    new int[] {600, 350, 350, 350, 350};

            private int[] mDelay = mIsDream ?
                    new int[] {0, 200, 200} :
                    new int[] {0, 400, 300, 100, 100};

            // The first path uses -1 and every later one uses 1, which is also what getDirection
            // returns for an out-of-range index.
            private int[] mDirection = mIsDream ?
                    new int[] {-1, 1, 1} :
                    new int[] {-1, 1, 1, 1, 1};

            private TimeInterpolator[] mInterpolator = mIsDream ?
                    new TimeInterpolator[] {
                            InterpolatorUtil.sineInOut90(),
                            InterpolatorUtil.sineInOut33(),
                            InterpolatorUtil.sineInOut33()
                    } :
                    new TimeInterpolator[] {
                            InterpolatorUtil.sineInOut90(),
                            InterpolatorUtil.sineInOut33(),
                            InterpolatorUtil.sineInOut33(),
                            InterpolatorUtil.sineInOut33(),
                            InterpolatorUtil.sineInOut33()
                    };

            @Override
            public TimeInterpolator getInterpolator(int index) {

                // Out-of-range path indexes get null instead of raising
                // ArrayIndexOutOfBoundsException; the duration and delay getters do the same with
                // 0.
                if (index < 0 || index >= mInterpolator.length) {
                    return null;
                }

                return mInterpolator[index];
            }

            @Override
            public long getDuration(int index) {

                if (index < 0 || index >= mDuration.length) {
                    return 0;
                }

                return mDuration[index];
            }

            @Override
            public long getDelay(int index) {

                if (index < 0 || index >= mDelay.length) {
                    return 0;
                }

                return mDelay[index];
            }


            // Every path gets repeat mode 0, repeat count 0 and start point 0, whatever its index.
            @Override
            public int getRepeatMode(int index) {
                return 0;
            }

            @Override
            public int getRepeatCount(int index) {
                return 0;
            }

            @Override
            public int getDirection(int index) {

                if (index < 0 || index >= mDirection.length) {
                    return 1;
                }

                return mDirection[index];
            }

            @Override
            public int getStartPoint(int index) {
                return 0;
            }
        });

        // The view is not laid out yet when this runs, so the start is deferred to the first
        // pre-draw pass.
        ViewTreeObserver observer = mNoItemIcon.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (mActivity != null && mNoItemIcon != null) {
                            // The listener removes itself so the animation starts only once, and
                            // returning true lets this frame draw. After release, mNoItemIcon is
                            // null and a pending callback does nothing.
                            mNoItemIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                            showInitAnimation(mActivity, mNoItemIcon, mMainText, mSubTextDescription);
                        }
                        return true;
                    }
                });
    }

    /**
     * Sets the starting state: icon image alpha 0, and each present text moved by the translation
     * dimension and made invisible. activity must be non-null because its resources are read even
     * when both texts are null.
     */
    private void reset(Activity activity, PathLineAnimationView noItemIcon, TextView mainText, TextView subTextDescription) {
        if (noItemIcon != null) {
            noItemIcon.setImageAlpha(0);
        }
        int offset = activity.getResources().getDimensionPixelOffset(R.dimen.edge_no_items_text_translation_y);
        if (mainText != null) {
            mainText.setTranslationY(offset);
            mainText.setAlpha(0.f);
        }
        if (subTextDescription != null) {
            subTextDescription.setTranslationY(offset);
            subTextDescription.setAlpha(0.f);
        }
    }

    private void showInitAnimation(Activity activity, PathLineAnimationView noItemIcon, TextView mainText, TextView subTextDescription) {
        // Must run before the animators are built, because each animator below is given only an
        // end value and starts from the property's current value, which is the offset and 0 alpha
        // set here.
        reset(activity, noItemIcon, mainText, subTextDescription);

        if (noItemIcon != null) {
            noItemIcon.start(START_DELAY);
        }

        ObjectAnimator translationAnim;
        ObjectAnimator alphaAnim;
        if (mainText != null) {
            // Animates translationY from the reset offset back to 0, its laid-out position.
            translationAnim = ObjectAnimator.ofFloat(mainText, "translationY", 0);
            translationAnim.setDuration(TRANSLATION_DURATION);
            translationAnim.setInterpolator(InterpolatorUtil.sineInOut90());

            alphaAnim = ObjectAnimator.ofFloat(mainText, "alpha", 1.0f);
            alphaAnim.setDuration(ALPHA_DURATION);
            alphaAnim.setInterpolator(InterpolatorUtil.sineInOut33());

            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(translationAnim, alphaAnim);
            // Both the slide and the fade of the main text begin together after START_DELAY, in
            // step with the icon's start(START_DELAY).
            animator.setStartDelay(START_DELAY);
            animator.start();
        }

        if (subTextDescription != null) {
            translationAnim = ObjectAnimator.ofFloat(subTextDescription, "translationY", 0);
            translationAnim.setDuration(TRANSLATION_DURATION);
            translationAnim.setInterpolator(InterpolatorUtil.sineInOut90());

            alphaAnim = ObjectAnimator.ofFloat(subTextDescription, "alpha", 1.0f);
            alphaAnim.setDuration(ALPHA_DURATION);
            alphaAnim.setInterpolator(InterpolatorUtil.sineInOut33());

            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(translationAnim, alphaAnim);
            // Starts 100 ms after the main text, at 300 ms, staggering the two lines of text.
            animator.setStartDelay(START_DELAY + 100);
            animator.start();
        }
    }

    /**
     * Clears both icon listeners and nulls the view fields. Animators already started are not
     * cancelled here.
     */
    public void release() {
        if (mNoItemIcon != null) {
            mNoItemIcon.setOnPathListener(null);
            mNoItemIcon.setOnPathAnimatorListener(null);
            mNoItemIcon = null;
        }
        mMainText = null;
        mSubTextDescription = null;
    }
}
