/*
 * A view for one slot of the bookmarks edge panel. initView inflates one of two layouts, finds the
 * child views and clamps their font size. setBookmarkItem then binds an item and picks its icon
 * style, and resetBookmarkItem returns the slot to its empty placeholder. While a drag is in
 * progress, setDragStatus swaps the icon and title for an outline bitmap. That bitmap is built
 * once and cached as the outline view's background until the item is cleared. onTouchEvent dims
 * the view while it is pressed, and mIsDragging keeps it at full opacity once a drag takes over.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.ui.EdgeItemView;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.DragOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.HolographicOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.Utils;

/*
 * A bookmarks edge view.
 */
public class BookmarkEdgeItemButton extends EdgeItemView {
    // bitmap padding
    private static final int DRAG_BITMAP_PADDING = 4;
    /**
     * Alpha applied on ACTION_DOWN; on ACTION_UP or ACTION_CANCEL it returns to 1 only when no
     * drag is in progress.
     */
    private static final float PRESS_ALPHA = 0.4f;
    /**
     * These child views are looked up by id in initView, so they refer to whichever layout variant
     * was inflated.
     */
    FrameLayout container;
    ImageView touchIcon;
    TextView dominantText;
    FrameLayout noneIcon;
    TextView title;
    /**
     * Font scale read once at construction and compared against the Utils bounds.
     */
    private float mFontScale;

    ImageView dragOutlineView;

    // The object that is associated with this view.
    private BookmarkEdgeItem mObject;
    /**
     * Set only through setDragStatus; while true, onTouchEvent leaves the alpha alone on release.
     */
    private boolean mIsDragging;

    /**
     * Becomes true once the outline bitmap has been built, so later drags reuse it. It is cleared
     * only when the item is cleared, either through invalid input to setBookmarkItem or through
     * resetBookmarkItem.
     */
    private boolean mIsOutlineExist = false;

    /**
     * showDragOutline only checks this for null; until a helper is set, starting a drag shows no
     * outline.
     */
    private HolographicOutlineHelper mDrawOutlineHelper;
    private static final String TAG = BookmarkEdgeItemButton.class.getSimpleName();
    /**
     * Both indices start at -1 and change only through the overridden EdgeItemView setters below.
     */
    private int mCurrentIndex;
    private int mNextIndex;

    public BookmarkEdgeItemButton(Context context) {
        super(context);
        initView();
    }

    public BookmarkEdgeItemButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BookmarkEdgeItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A separate layout is inflated when Utils.isOnKeyboardCover reports true.
        if (Utils.isOnKeyboardCover(getContext())) {
            inflater.inflate(R.layout.bookmarks_edge_item_layout_mobilekeyboard, this);
        } else {
            inflater.inflate(R.layout.bookmarks_edge_item_layout, this);
        }
        container = (FrameLayout) findViewById(R.id.edge_icon_container);
        touchIcon = (ImageView) findViewById(R.id.favicon);
        dominantText = (TextView) findViewById(R.id.dominant_text);
        noneIcon = (FrameLayout) findViewById(R.id.edge_icon_none);
        title = (TextView) findViewById(R.id.edge_list_title);
        dragOutlineView = (ImageView) findViewById(R.id.drag_outline_view);

        mFontScale = getResources().getConfiguration().fontScale;

        // Clamps the text only when the scale lies outside [mFontScaleMin, mFontScaleMax); a scale
        // equal to the max is clamped, while one equal to the min is not.
        if (mFontScale >= Utils.mFontScaleMax
                || mFontScale < Utils.mFontScaleMin) {
            Utils.limitFontSize(dominantText);
            Utils.limitFontSize(title);
        }
        mIsDragging = false;
        mIsOutlineExist = false;
        setHapticFeedbackEnabled(false);
        mCurrentIndex = -1;
        mNextIndex = -1;
    }

    /**
     * Returns the BookmarkEdgeItem that is associated with this view.
     */
    public BookmarkEdgeItem getBookmarkItem() {
        return mObject;
    }

    /**
     * True exactly when an item is bound, which is the same condition that makes isEmpty false.
     */
    public boolean isDraggable() {
        return (mObject != null);
    }

    /**
     * Binds the item and returns true only if it is non-null and its id is not
     * Constants.INVALID_ID. Otherwise it drops the current item and cached-outline flag and
     * returns false without touching any view.
     */
    public boolean setBookmarkItem(BookmarkEdgeItem object) {
        if ((object != null) && (object.getId() != Constants.INVALID_ID)) {
            mObject = object;
            container.setVisibility(View.VISIBLE);
            noneIcon.setVisibility(View.GONE);
            // Chooses among four looks. An item with a touch icon shows that bitmap, passed
            // through Utils.getIconForIconTray, with the text hidden. A BOOKMARK shows the default
            // icon tinted with the dominant color, plus the dominant text. A QUICKACCESS does the
            // same with a fallback tint. Any other type shows the add-tray icon in the default
            // color.
            if (mObject.isTouchIconAvailable()) {
                Drawable d = new BitmapDrawable((getContext().getResources()),
                        mObject.getTouchIcon());
                d = Utils.getIconForIconTray(getContext(), d);
                touchIcon.setImageDrawable(d);
                dominantText.setVisibility(View.GONE);
            } else if (!mObject.isTouchIconAvailable()
                    && mObject.getType() == Constants.Type.BOOKMARK) {
                Drawable d = getContext().getResources().getDrawable(
                        R.drawable.internet_edge_default, null);
                d.setTint(mObject.getDominantColor());
                touchIcon.setImageDrawable(d);
                dominantText.setVisibility(View.VISIBLE);
                dominantText.setText(mObject.getDominantText());
            } else if (!mObject.isTouchIconAvailable()
                    && mObject.getType() == Constants.Type.QUICKACCESS) {
                dominantText.setVisibility(View.VISIBLE);
                Drawable d = getContext().getResources().getDrawable(
                        R.drawable.internet_edge_default, null);
                int tintColor = mObject.getDominantColor();
                // For example, a dominant color of Color.WHITE or Color.TRANSPARENT is replaced by
                // icon_default_color, while any other value such as opaque blue tints the icon
                // directly.
                if (tintColor != Color.WHITE && tintColor != Color.TRANSPARENT) {
                    d.setTint(mObject.getDominantColor());
                } else {
                    d.setTint(getContext().getColor(R.color.icon_default_color));
                }
                touchIcon.setImageDrawable(d);
                dominantText.setText(mObject.getDominantText());
            } else {
                Drawable d = getContext().getDrawable(R.drawable.internet_edge_addtray);
                d.setColorFilter(getContext().getColor(R.color.icon_default_color),
                        PorterDuff.Mode.SRC_IN);
                touchIcon.setImageDrawable(d);
                dominantText.setVisibility(View.VISIBLE);
                dominantText.setText(mObject.getDominantText());
            }
            if (title != null) {
                title.setText(mObject.getTitle());
            }
            return true;
        } else {
            // If passed object is null,invalidate the target
            mObject = null;
            mIsOutlineExist = false;
            return false;
        }
    }

    /**
     * Calls setBookmarkItem(null) to drop the item, then clears the icon and texts and shows the
     * placeholder. The drag flag and the outline cache are also reset here, so the next drag
     * rebuilds the outline.
     */
    public void resetBookmarkItem() {
        setBookmarkItem(null);
        touchIcon.setImageBitmap(null);
        dominantText.setText(null);
        title.setText(null);
        container.setVisibility(View.GONE);
        noneIcon.setVisibility(View.VISIBLE);
        mIsDragging = false;
        mIsOutlineExist = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the event first and its result is returned unchanged; the switch
        // below only adjusts alpha.
        boolean ret = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dim the item while it is pressed
                setAlpha(PRESS_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) {
                    setAlpha(1f);
                }
                break;
        }
        return ret;
    }

    /**
     * Records the drag state first, because onTouchEvent checks mIsDragging before it restores the
     * alpha.
     */
    public void setDragStatus(boolean status) {
        mIsDragging = status;
        if (mIsDragging) {
            showDragOutline();
        } else {
            hideDragOutline();
        }
    }

    public void setDrawOutlineHelper(HolographicOutlineHelper helper) {
        mDrawOutlineHelper = helper;
    }

    /**
     * The outline is only built on the first drag since the last clear. It is made by snapshotting
     * the icon container, copying it into a bitmap padded by DRAG_BITMAP_PADDING, and drawing a
     * white outline over it with DragOutlineHelper. The container and title become INVISIBLE
     * rather than GONE, so they keep their layout space while the outline shows.
     */
    private void showDragOutline() {
        if (mDrawOutlineHelper != null) {
            setAlpha(1f);

            if (container != null) {
                if (!mIsOutlineExist) {
                    Canvas c = new Canvas();
                    Bitmap bitmap = Utils.getViewBitmap(getContext(), container);
                    int width = bitmap.getWidth() + DRAG_BITMAP_PADDING;
                    int height = bitmap.getHeight() + DRAG_BITMAP_PADDING;
                    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    c.setBitmap(b);
                    // The padding is split evenly: a 96x96 snapshot goes into a 100x100 bitmap at
                    // offset (2, 2), leaving a 2 px margin on each side.
                    c.drawBitmap(bitmap, DRAG_BITMAP_PADDING / 2, DRAG_BITMAP_PADDING / 2, null);

                    DragOutlineHelper dragOutlineHelper = DragOutlineHelper.obtain(getContext());
                    dragOutlineHelper.createIconDragOutline(b, c,
                            getContext().getColor(R.color.white_color));
                    // Detaches the canvas from the bitmap once drawing is done; the bitmap itself
                    // becomes the outline background.
                    c.setBitmap(null);

                    Drawable result = new BitmapDrawable(
                            (getContext().getResources()), b);

                    dragOutlineView.setBackground(result);
                    mIsOutlineExist = true;
                }
                container.setVisibility(View.INVISIBLE);
            }
            title.setVisibility(View.INVISIBLE);

            dragOutlineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showDragOutline without checking the helper, and leaves the cached outline bitmap
     * in place for the next drag.
     */
    private void hideDragOutline() {
        container.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        dragOutlineView.setVisibility(View.GONE);
    }

    public boolean isEmpty() {
        return (mObject == null);
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void setNextIndex(int nextIndex) {
        mNextIndex = nextIndex;
    }

    @Override
    public int getNextIndex() {
        return mNextIndex;
    }
}
