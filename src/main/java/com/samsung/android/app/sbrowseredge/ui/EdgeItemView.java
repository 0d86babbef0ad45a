/*
 * Abstract frame-layout base that stores two integer indexes, a current one and a next one, for
 * subclasses and callers. Every constructor runs init, so both start at -1. The class only stores
 * and returns them and checks no range.
 */
package com.samsung.android.app.sbrowseredge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class EdgeItemView extends FrameLayout {
    private int mCurrentIndex;
    private int mNextIndex;

    public EdgeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EdgeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdgeItemView(Context context) {
        super(context);
        init();
    }

    /**
     * -1 marks that no index has been set yet; the setters accept any value, including negatives.
     */
    private void init() {
        mCurrentIndex = -1;
        mNextIndex = -1;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setNextIndex(int index) {
        mNextIndex = index;
    }

    public int getNextIndex() {
        return mNextIndex;
    }
}
