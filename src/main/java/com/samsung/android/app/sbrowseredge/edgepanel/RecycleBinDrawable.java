/*
 * Draws an animated trash-bin icon as a body plus a separately transformed lid, and switches
 * between an idle mode and three animated modes using flags. View state changes start one of three
 * animator groups: a lid shake, a fill ("bulge") sequence, or a lid close. Every inflated animator
 * targets this drawable. The public setRecycleBin* setters write the shared fields (lid angle, lid
 * lift, scale, fill frame, vertical offset) that draw reads, and each setter calls invalidateSelf.
 * mCurrentAnimator holds the running set so stopCurrentAnimation can cancel it, and a
 * BulgeAnimationListener is told when the bulge set starts and ends.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.samsung.android.app.sbrowseredge.R;

import java.util.ArrayList;

public class RecycleBinDrawable extends Drawable {

    private Context mContext;
    /**
     * Supplies the intrinsic size and receives state and level, but no draw path here renders it;
     * only the body, the lid and the bulge frames are drawn.
     */
    private Drawable mRecycleBin;
    private Drawable mRecycleBinOnly;
    private Drawable mRecycleLidOnly;
    /**
     * Eight fill frames; draw picks one with mBulgeFrameNumber, which setRecycleBinFill derives.
     */
    private Drawable mBulgeFrames[];
    private BulgeAnimationListener mBulgeAnimationListener;

    public interface BulgeAnimationListener {
        public void onBulgeAnimationStarted();
        public void onBulgeAnimationEnded();
    }

    private int mBulgeFrameNumber = 0;
    private float mLidOffsetY = 0;
    /**
     * Lid lift when setRecycleBinLidUp or setRecycleBinLidDown receives 1.
     */
    private float mMaxLidOffsetY = 8;
    private float mLidAngle = 0;
    private float mScale = 1.0f;
    /**
     * Multiplies every lid angle the setters compute, so -1 mirrors the swing.
     */
    private float mAngleDirection = 1;
    private Animator mCurrentAnimator;
    /**
     * draw checks the flags in the order bulge, shake, close; the first one set decides the mode.
     */
    private boolean mIsAnimatingClose = false;
    private boolean mIsAnimatingBulge = false;
    private boolean mIsAnimatingShake = false;

    private ArrayList<Animator> mShakeAnimators = new ArrayList<Animator>(2);
    private ArrayList<Animator> mCloseAnimators = new ArrayList<Animator>(2);
    private ArrayList<Animator> mBulgeAnimators = new ArrayList<Animator>(2);

    private Rect mBounds = new Rect();
    private Rect mOriginalBounds = null;

    /**
     * Kept so setAngleDirection can tell whether the current animator is the shake set.
     */
    private Animator mShakeAnimator;

    private float mRecycleBinOffsetY = 0;
    /**
     * Downward shift when setRecycleBinTranslateY receives 1; only the bulge path applies it.
     */
    private float mMaxRecycleBinOffsetY = 15;

    /**
     * Returned by isStateful; false until setStateful(true) is called.
     */
    private boolean mIsStateful = false;

    /**
     * Keeps the three layers and loads the eight fill frames before initAnimations, which needs
     * mContext to inflate the animators.
     */
    public RecycleBinDrawable(Context context, Drawable backgroundLayer, Drawable foregroundLayer,
                              Drawable fgBackgroundLayer, BulgeAnimationListener bulgeListener) {
        mContext = context;
        mRecycleBin = backgroundLayer;
        mRecycleBinOnly = foregroundLayer;
        mRecycleLidOnly = fgBackgroundLayer;
        mBulgeFrames = new Drawable[8];
        Resources res = mContext.getResources();
        mBulgeFrames[0] = res.getDrawable(R.drawable.toolbar_ic_delete_001, null);
        mBulgeFrames[1] = res.getDrawable(R.drawable.toolbar_ic_delete_002, null);
        mBulgeFrames[2] = res.getDrawable(R.drawable.toolbar_ic_delete_003, null);
        mBulgeFrames[3] = res.getDrawable(R.drawable.toolbar_ic_delete_004, null);
        mBulgeFrames[4] = res.getDrawable(R.drawable.toolbar_ic_delete_005, null);
        mBulgeFrames[5] = res.getDrawable(R.drawable.toolbar_ic_delete_006, null);
        mBulgeFrames[6] = res.getDrawable(R.drawable.toolbar_ic_delete_007, null);
        mBulgeFrames[7] = res.getDrawable(R.drawable.toolbar_ic_delete_008, null);
        mBulgeAnimationListener = bulgeListener;
        initAnimations();
    }

    /**
     * Builds the three groups. The bulge group loads its own copies of the close and lid-down
     * animators because it gives them a 133 ms start delay; reusing the instances in
     * mCloseAnimators would also delay the plain close.
     */
    private void initAnimations() {
        Animator shakeUpAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_lid_up);
        shakeUpAnimator.setTarget(this);
        Animator shakeLidAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_lid_shake);
        shakeLidAnimator.setTarget(this);
        mShakeAnimators.add(shakeUpAnimator);
        mShakeAnimators.add(shakeLidAnimator);

        Animator closeLidAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_close);
        closeLidAnimator.setTarget(this);
        Animator closeDownAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_lid_down);
        closeDownAnimator.setTarget(this);
        mCloseAnimators.add(closeLidAnimator);
        mCloseAnimators.add(closeDownAnimator);

        Animator bulgeAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_fill);
        bulgeAnimator.setTarget(this);
        Animator closeLidAnimatorForBulge = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_close);
        closeLidAnimatorForBulge.setTarget(this);
        closeLidAnimatorForBulge.setStartDelay(133);
        Animator closeDownAnimatorForBulge = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_lid_down);
        closeDownAnimatorForBulge.setTarget(this);
        closeDownAnimatorForBulge.setStartDelay(133);
        Animator scaleExpandAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_expand);
        scaleExpandAnimator.setTarget(this);
        Animator scaleReduceAnimator = AnimatorInflater.loadAnimator(mContext,R.animator.recyclebin_reduce);
        scaleReduceAnimator.setTarget(this);
        // The scale reduction starts 166 ms after the expand animator, which starts at once.
        scaleReduceAnimator.setStartDelay(166);

        mBulgeAnimators.add(closeDownAnimatorForBulge);
        mBulgeAnimators.add(closeLidAnimatorForBulge);
        mBulgeAnimators.add(bulgeAnimator);
        mBulgeAnimators.add(scaleExpandAnimator);
        mBulgeAnimators.add(scaleReduceAnimator);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outer save/restore keeps each mode's transforms from reaching the caller's canvas.
        canvas.save();
        if(mIsAnimatingBulge) {
            drawBulgeAnimation(canvas);
        } else if(mIsAnimatingShake) {
            drawOpenAndCloseAnimation(canvas);
        } else if(mIsAnimatingClose) {
            drawOpenAndCloseAnimation(canvas);
        } else {
            mRecycleBinOnly.draw(canvas);
            mRecycleLidOnly.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Scales about the centre using the intrinsic size, not the bounds. With a 48 px icon and
     * mScale 1.1 the scaled width is (int)52.8 = 52, so deltaX is 4 and the shift is -2 px, which
     * spreads the growth evenly on both sides. mRecycleBinOffsetY then moves everything down. A
     * fill frame replaces the plain body.
     */
    private void drawBulgeAnimation(Canvas canvas) {
        final int width = getIntrinsicWidth();
        final int height = getIntrinsicHeight();
        final int scaledWidth = (int) (width * mScale);
        final int scaledHeight = (int) (height * mScale);
        final int deltaX = scaledWidth - width;
        final int deltaY = scaledHeight - height;

        canvas.save();
            canvas.translate((float)(-deltaX/2.0), (float)(-deltaY/2.0) + mRecycleBinOffsetY);
            canvas.scale(mScale, mScale);
            mBulgeFrames[mBulgeFrameNumber].draw(canvas);
            // Draw pivotLid
            canvas.save();
                final int pivotLidX = mRecycleLidOnly.getIntrinsicWidth() / 2;
                // The lid pivots at its horizontal centre and at 2/5 of its height, with the
                // current lift subtracted.
                final int pivotLidY = mRecycleLidOnly.getIntrinsicHeight() * 2 / 5;
                canvas.translate(0, -mLidOffsetY);
                canvas.rotate(mLidAngle, pivotLidX, pivotLidY - mLidOffsetY);
                mRecycleLidOnly.draw(canvas);
            canvas.restore();
        canvas.restore();
    }

    /**
     * Scales the body about its centre like the bulge path, but the lid pivot sits 12 px right of
     * the lid centre. Inside its own save the lid gets the centring shift and the scale a second
     * time, so at mScale 1.05 the lid is scaled by about 1.1025 relative to the bounds.
     */
    private void drawOpenAndCloseAnimation(Canvas canvas) {
        final int width = getIntrinsicWidth();
        final int height = getIntrinsicHeight();
        final int scaledWidth = (int) (width * mScale);
        final int scaledHeight = (int) (height * mScale);
        final int deltaX = scaledWidth - width;
        final int deltaY = scaledHeight - height;

        canvas.save();
            canvas.translate((float)(-deltaX/2.0), (float)(-deltaY/2.0));
            canvas.scale(mScale, mScale);
            mRecycleBinOnly.draw(canvas);
            canvas.save();
                final int pivotLidX = (mRecycleLidOnly.getIntrinsicWidth()/2) + 12;
                final int pivotLidY = mRecycleLidOnly.getIntrinsicHeight() * 2 / 5;
                canvas.translate(0, -mLidOffsetY);
                canvas.rotate(mLidAngle, pivotLidX, pivotLidY - mLidOffsetY);
                canvas.translate((float)(-deltaX/2.0), (float)(-deltaY/2.0));
                canvas.scale(mScale, mScale);
                mRecycleLidOnly.draw(canvas);
            canvas.restore();
        canvas.restore();
    }

    /**
     * Forwards the state to the background layer, then reads the state set. Selected and activated
     * only count when enabled is also present. For example, {enabled, selected} starts the shake,
     * while {selected} without enabled falls to the close branch.
     */
    @Override protected boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean selected = false;
        boolean activated = false;
        mRecycleBin.setState(stateSet);
        for (int i = 0; i < stateSet.length; ++i) {
            if (stateSet[i] == android.R.attr.state_selected) {
                selected = true;
            }
            if (stateSet[i] == android.R.attr.state_enabled) {
                enabled = true;
            }
            if (stateSet[i] == android.R.attr.state_activated) {
                activated = true;
            }
        }
        if (selected && enabled) {
            selected = true;
        } else {
            selected = false;
        }
        if (activated && enabled) {
            activated = true;
        } else {
            activated = false;
        }

        if (activated && selected) {
            startBulgeAnimation();
            // Runs after startBulgeAnimation has set 1.1, so scale stays 1.0 until an animator
            // callback writes it.
            mScale = 1.0f;

        } else if (selected) {
            startShakeAnimation();
        } else if (activated) {
            // Activated without selected starts nothing and skips invalidateSelf; returning false
            // reports no visual change.
            return false;
        } else {
            startCloseLidAnimation();
            mScale = 1.0f;
        }
        invalidateSelf();
        return true; // state change has been handled
    }

    /**
     * Gives every layer and fill frame the same rect, so all of them draw into one area; the fill
     * frames are null-checked before use.
     */
    @Override public void onBoundsChange(Rect bounds) {
        mBounds.set(bounds);
        mRecycleBin.setBounds(bounds);
        mRecycleBinOnly.setBounds(bounds);
        mRecycleLidOnly.setBounds(bounds);
        if(mBulgeFrames != null) {
            for (int i = 0; i < mBulgeFrames.length; ++i) {
                if(mBulgeFrames[i] != null) {
                    mBulgeFrames[i].setBounds(bounds);
                }
            }
        }

        // Captured once, from the first bounds received.
        if(mOriginalBounds == null) {
            mOriginalBounds = new Rect(mBounds);
        }
    }

    /**
     * Cancels a running shake first. The fill frame resets to 0 only when no bulge is already
     * running, so a repeat request keeps the current frame.
     */
    private void startBulgeAnimation() {
        if(mIsAnimatingShake) {
            stopCurrentAnimation();
        }

        if(!mIsAnimatingBulge) {
            mBulgeFrameNumber = 0;
        }

        mScale = 1.1f;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(mBulgeAnimators);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Android's cancel also fires onAnimationEnd, so this callback also runs when
                // stopCurrentAnimation cancels the bulge, and the listener hears that it ended.
                if(mBulgeAnimationListener != null) {
                    mBulgeAnimationListener.onBulgeAnimationEnded();
                }
                // Cleared before stopCurrentAnimation, so that call only cancels something if a
                // close or shake flag is still set.
                mIsAnimatingBulge = false;
                mRecycleBinOffsetY = 0;
                stopCurrentAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                // Checks the flag set just before start(), so the listener hears the start of
                // every set launched here.
                if(mIsAnimatingBulge && mBulgeAnimationListener != null) {
                    mBulgeAnimationListener.onBulgeAnimationStarted();
                }
                // Recorded in the start callback so stopCurrentAnimation can cancel this set.
                mCurrentAnimator = set;
            }
        });
        mIsAnimatingBulge = true;
        set.start();
    }

    /**
     * Cancels a running bulge, then starts the shake only if one isn't already running. Its end
     * callback is empty, so mIsAnimatingShake and mCurrentAnimator stay set after the set
     * finishes. Draw stays in open/close mode, and setAngleDirection can restart the set, until
     * stopCurrentAnimation runs.
     */
    private void startShakeAnimation() {
        if(mIsAnimatingBulge) {
            stopCurrentAnimation();
        }

        if(!mIsAnimatingShake) {

            // Zeroes scale, angle and lift before the shake animators start writing them.
            mScale = 0.0f;
            mLidAngle = 0;
            mLidOffsetY = 0;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(mShakeAnimators);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    mIsAnimatingShake = true;
                    mCurrentAnimator = set;
                    mShakeAnimator = mCurrentAnimator;
                }
            });
            set.start();
        }
    }

    /**
     * Does nothing while a bulge runs. It cancels a shake, then animates only if the lid is still
     * tilted or lifted; with both at 0 no set starts, the close flag stays false and draw uses
     * idle mode. The empty end callback leaves mIsAnimatingClose true until the next stop.
     */
    private void startCloseLidAnimation() {
        if(!mIsAnimatingBulge ) {
            if(mIsAnimatingShake) {
                stopCurrentAnimation();
            }
            if(mLidOffsetY != 0 || mLidAngle != 0) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(mCloseAnimators);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        mIsAnimatingClose = true;
                        mCurrentAnimator = set;
                    }
                });
                set.start();
            }
        }
    }

    /**
     * Clears all flags before cancel, so callbacks that fire during cancel see no running mode. It
     * relies on mCurrentAnimator having been set by a start callback.
     */
    private void stopCurrentAnimation() {
        if(mIsAnimatingBulge || mIsAnimatingClose || mIsAnimatingShake) {
            mIsAnimatingClose = false;
            mIsAnimatingBulge = false;
            mIsAnimatingShake = false;
            mCurrentAnimator.cancel();
            mCurrentAnimator = null;
        }
    }

    /**
     * Acts only when the direction actually changes. If the shake set is current, it is cancelled
     * (when running) and started again, so the swing restarts in the new direction.
     */
    public void setAngleDirection(float direction) {
        if(mAngleDirection != direction) {
            mAngleDirection = direction;
            if(mCurrentAnimator != null && mCurrentAnimator.equals(mShakeAnimator)) {
                if(mCurrentAnimator.isRunning()) {
                    mCurrentAnimator.cancel();
                }
                mCurrentAnimator.start();
            }
        }
    }

    /**
     * Alpha and colour filter are ignored; the layers keep their own.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Reports TRANSLUCENT whatever the layers contain.
     */
    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The animated draw paths centre their scaling on this size.
     */
    @Override
    public int getIntrinsicWidth() {
        return mRecycleBin.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mRecycleBin.getIntrinsicHeight();
    }

    /**
     * Angle is 10 × value degrees signed by mAngleDirection, and scale is 1 + value/20. For
     * example, value 1 gives ±10° and scale 1.05, and value 0.5 gives ±5° and 1.025.
     */
    public void setRecycleBinLidShake(float value) {
        float theta = 10 * value;
        float scale = 1 + value / 20;

        theta *= mAngleDirection;
        mLidAngle = theta;
        mScale = scale;
        invalidateSelf();
    }

    /**
     * Moves the angle only toward zero. With direction 1 and angle 10, value 0.4 gives theta 4,
     * and 10 ≥ 4 so the angle becomes 4; a later value of 0.6 gives 6, and 4 ≥ 6 is false so it
     * stays 4. Direction -1 mirrors this.
     */
    public void setRecycleBinLidClose(float value) {
        float theta = 10 * value;

        theta *= mAngleDirection;
        if(mAngleDirection < 0) {
            if(mLidAngle <= theta) {
                mLidAngle = theta;
            }
        } else if(mAngleDirection >= 0) {
            if(mLidAngle >= theta) {
                mLidAngle = theta;
            }
        }

        invalidateSelf();
    }

    /**
     * Maps 0..1 to a lift of 0..8; the lid-down setter uses the same formula.
     */
    public void setRecycleBinLidUp(float value) {
        mLidOffsetY = mMaxLidOffsetY * value;

        invalidateSelf();
    }

    public void setRecycleBinLidDown(float value) {
        mLidOffsetY = mMaxLidOffsetY * value;

        invalidateSelf();
    }

    /**
     * Maps 0..1 to a frame index and caps it at the last frame. For example, 0.5 gives 4, and 1.0
     * gives 8, which is capped to 7.
     */
    public void setRecycleBinFill(float value) {
        mBulgeFrameNumber = (int)(mBulgeFrames.length * value);
        mBulgeFrameNumber = Math.min(mBulgeFrameNumber, mBulgeFrames.length - 1);

        invalidateSelf();
    }

    /**
     * For example, value 1 gives scale 1.1 and value 0 gives 1.0; the reduce setter uses the same
     * formula.
     */
    public void setRecycleBinExpand(float value) {
        mScale = 1 + (value / 10);

        invalidateSelf();
    }

    public void setRecycleBinReduce(float value) {
        mScale = 1 + (value / 10);

        invalidateSelf();
    }

    /**
     * Only the bulge path applies this offset, and the bulge end callback resets it to 0.
     */
    public void setRecycleBinTranslateY(float value) {
        mRecycleBinOffsetY = mMaxRecycleBinOffsetY * value;

        invalidateSelf();
    }

    public void setStateful(boolean isStatful) {
        mIsStateful = isStatful;
    }

    @Override
    public boolean isStateful() {
        return mIsStateful;
    }

    /**
     * Only the background layer receives the level; returning true reports a change whatever that
     * layer does with it.
     */
    @Override
    protected boolean onLevelChange(int level) {
        mRecycleBin.setLevel(level);
        return true;
    }
}
