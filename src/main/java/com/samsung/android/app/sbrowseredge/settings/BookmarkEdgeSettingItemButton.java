/*
 * Renders one slot of an editable icon grid: either a BookmarkEdgeItem, shown as its touch icon or
 * as a tinted default icon with its title, or an empty placeholder. The owner binds an item with
 * setBookmarkEdgeSettingItemButton, records the slot's row, column and availability, and supplies
 * a HolographicOutlineHelper. Availability must be set before binding, because binding reads it to
 * decide on the delete badge. Touches dim the view while it is pressed. setDragStatus swaps the
 * icon and title for an outline image, which is built once and kept until the slot is emptied. The
 * two AsyncTask subclasses prepare a touch icon or a tinted background in doInBackground and apply
 * it to a view in onPostExecute.
 */
package com.samsung.android.app.sbrowseredge.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.ui.EdgeItemView;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.DragOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.HolographicOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.Utils;

public class BookmarkEdgeSettingItemButton extends EdgeItemView {
    /**
     * Alpha applied on ACTION_DOWN; release restores full opacity unless a drag is in progress.
     */
    private static final float PRESS_ALPHA = 0.4f;

    FrameLayout touchIcon;
    ImageView emptyIcon;
    LinearLayout iconDefault;
    TextView dominantText;
    ImageView iconFavicon;
    FrameLayout deleteIcon;
    TextView iconTitle;
    ImageView dragOutlineView;
    private HolographicOutlineHelper mDrawOutlineHelper;
    private BookmarkEdgeItem mItem;
    private int mRowIndex;
    private int mColumnIndex;
    private boolean mIsDragging;
    private boolean mIsAvailable;
    private float mFontScale;

    /**
     * Total extra pixels added to the outline bitmap's width and height, split evenly so the icon
     * sits half this value in from each edge.
     */
    private static final int DRAG_BITMAP_PADDING = 4;
    /**
     * True once dragOutlineView holds an outline built from the current icon. It is cleared
     * whenever the slot becomes empty, so the next item gets a fresh outline.
     */
    private boolean mIsOutlineExist = false;

    public BookmarkEdgeSettingItemButton(Context context) {
        super(context);
        initView();
    }

    public BookmarkEdgeSettingItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookmarkEdgeSettingItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors come here. Inflating into this view must happen before the
     * findViewById lookups, or every child field would be null. The layout is chosen by
     * Utils.isOnKeyboardCover, so both layouts need the same view ids.
     */
    void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(
                !Utils.isOnKeyboardCover(getContext()) ? R.layout.settings_grid_bookmark_icon
                        : R.layout.settings_grid_bookmark_icon_mobile_keyboard,
                this);

        touchIcon = (FrameLayout) findViewById(R.id.icon_touch);
        emptyIcon = (ImageView) findViewById(R.id.icon_empty);
        iconDefault = (LinearLayout) findViewById(R.id.icon_default);
        dominantText = (TextView) findViewById(R.id.dominant_text);
        iconFavicon = (ImageView) findViewById(R.id.icon_favicon);
        deleteIcon = (FrameLayout) findViewById(R.id.delete);
        iconTitle = (TextView) findViewById(R.id.icon_title);
        dragOutlineView = (ImageView)findViewById(R.id.drag_outline_view);

        mFontScale  = this.getResources().getConfiguration().fontScale;

        // Font scales at or above Utils.mFontScaleMax, or below Utils.mFontScaleMin, get limited
        // text sizes on dominantText and iconTitle. Scales in between keep the layout's sizes.
        if(mFontScale >= Utils.mFontScaleMax || mFontScale < Utils.mFontScaleMin){
            Utils.limitFontSize(dominantText);
            Utils.limitFontSize(iconTitle);
        }
        mIsDragging = false;
        mIsOutlineExist = false;
        setHapticFeedbackEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // An empty slot consumes every touch without calling the superclass, so it never dims and
        // EdgeItemView never sees the event.
        if (mItem == null) return true;

        result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(PRESS_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // During a drag, showDragOutline has already restored full opacity, so release
                // leaves alpha alone.
                if (!mIsDragging) {
                    setAlpha(1.0f);
                }
                break;
        }

        return result;
    }

    /**
     * Records the flag first so onTouchEvent sees it, then shows or hides the outline. With no
     * outline helper set, starting a drag changes only the flag.
     */
    public void setDragStatus(boolean isDragging) {
        mIsDragging = isDragging;

        if(isDragging) {
            showDragOutline();
        } else {
            hideDragOutline();
        }
    }

    /**
     * Binds an item, or clears the slot when item is null; returns true only in the null case.
     * With a touch icon, the bitmap is shown through Utils.getIconForIconTray. Otherwise the
     * default layout gets a tinted background from getFaviconDrawable plus the item's dominant
     * text.
     */
    public boolean setBookmarkEdgeSettingItemButton(BookmarkEdgeItem item) {
        mItem = item;
        boolean isEmpty = false;

        if (mItem != null) {
            emptyIcon.setVisibility(GONE);
            touchIcon.setVisibility(VISIBLE);
            if (mItem.isTouchIconAvailable()) {
                iconDefault.setVisibility(GONE);
                iconFavicon.setVisibility(VISIBLE);
                Drawable bitmapDrawable = new BitmapDrawable(
                        getContext().getResources(), mItem.getTouchIcon());
                iconFavicon.setImageDrawable(Utils.getIconForIconTray(getContext(), bitmapDrawable));
            } else {
                iconDefault.setVisibility(VISIBLE);
                iconFavicon.setVisibility(GONE);
                iconDefault.setBackground(getFaviconDrawable(mItem));
                dominantText.setText(mItem.getDominantText());
            }

            iconTitle.setVisibility(VISIBLE);
            iconTitle.setText(mItem.getTitle());
            boolean isNightMode = false;
            // Night mode is read from the current configuration on each bind, so a theme change
            // shows up on the next bind.
            if((getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK)
                    ==
                    Configuration.UI_MODE_NIGHT_YES)
            {
                isNightMode = true;
            }

            if(isNightMode)
                iconTitle.setTextColor(getResources().getColor(R.color.settings_grid_icon_text_color_night,null));
            else
                iconTitle.setTextColor(getResources().getColor(R.color.settings_grid_icon_text_color,null));
            // The delete badge is made visible only for items not marked available; for available
            // items its visibility is left as it was.
            if (!mIsAvailable) {
                deleteIcon.setVisibility(VISIBLE);
            }

        } else {
            emptyIcon.setVisibility(VISIBLE);
            touchIcon.setVisibility(GONE);
            deleteIcon.setVisibility(GONE);
            iconTitle.setVisibility(INVISIBLE);
            iconTitle.setText(null);
            // Clearing the flag makes the next drag rebuild the outline from whichever item is
            // bound later.
            mIsOutlineExist = false;
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * Picks the tint for the shared default icon. Bookmarks without a touch icon, and any type
     * other than quick access, get icon_default_color. Quick-access items use their dominant color
     * unless it is exactly Color.WHITE or Color.TRANSPARENT; for example, a dominant white falls
     * back to icon_default_color.
     */
    private Drawable getFaviconDrawable(BookmarkEdgeItem item) {
        Drawable drawable;
        if (!item.isTouchIconAvailable() && item.getType() == Constants.Type.BOOKMARK) {
            drawable = getContext().getDrawable(R.drawable.internet_edge_default);
            drawable.setTint(getContext().getColor(R.color.icon_default_color));
        } else if (item.getType() == Constants.Type.QUICKACCESS) {
            drawable = getContext().getDrawable(R.drawable.internet_edge_default);
            int color = item.getDominantColor();
            if(color != Color.WHITE && color != Color.TRANSPARENT) {
                drawable.setTint(item.getDominantColor());
            } else {
                drawable.setTint(getContext().getColor(R.color.icon_default_color));
            }
        } else {
            drawable = getContext().getDrawable(R.drawable.internet_edge_default);
            drawable.setTint(getContext().getColor(R.color.icon_default_color));
        }
        return drawable;
    }

    /**
     * Hides the item views directly; the null bind then repeats that and sets mItem to null, so
     * isEmpty returns true afterwards.
     */
    public void resetBookmarkItem() {
        emptyIcon.setVisibility(VISIBLE);
        touchIcon.setVisibility(GONE);
        deleteIcon.setVisibility(GONE);
        iconTitle.setVisibility(INVISIBLE);
        iconTitle.setText(null);
        setBookmarkEdgeSettingItemButton(null);
        mIsOutlineExist = false;
    }

    public BookmarkEdgeItem getItem() {
        return mItem;
    }

    public boolean isEmpty() {
        return (mItem == null);
    }

    public void setDrawOutlineHelper(HolographicOutlineHelper helper) {
        mDrawOutlineHelper = helper;
    }

    public void setRowIndex(int rowIndex) {
        mRowIndex = rowIndex;
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    public void setColumnIndex(int columnIndex) {
        mColumnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return mColumnIndex;
    }

    public void setAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public boolean IsAvailable() {
        return mIsAvailable;
    }

    /**
     * Builds the outline only while none is cached. The touchIcon view is rendered to a bitmap and
     * copied into a larger ARGB_8888 bitmap with padding, and DragOutlineHelper draws the outline
     * onto it in the selected-outline color. For example, a 96x96 icon gives a 100x100 bitmap with
     * the icon drawn at offset 2,2.
     */
    private void showDragOutline() {
        if (mDrawOutlineHelper == null)
            return;

        // Undoes the PRESS_ALPHA dimming left by the ACTION_DOWN that began the drag.
        setAlpha(1.0f);
        if (touchIcon != null) {
            if(mIsOutlineExist == false){
                Canvas canvas = new Canvas();
                Bitmap bitmap = Utils.getViewBitmap(getContext(), touchIcon);


                int width = bitmap.getWidth() + DRAG_BITMAP_PADDING;
                int height = bitmap.getHeight() + DRAG_BITMAP_PADDING;

                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(b);
                canvas.drawBitmap(bitmap, DRAG_BITMAP_PADDING/2.f, DRAG_BITMAP_PADDING/2.f, null);

                DragOutlineHelper dragOutlineHelper = DragOutlineHelper.obtain(getContext());
                dragOutlineHelper.createIconDragOutline(b, canvas, getContext().getColor(R.color.selected_item_list_outline_color));

                canvas.setBitmap(null);

                BitmapDrawable outlineDrawable = new BitmapDrawable(getContext().getResources(), b);
                dragOutlineView.setBackground(outlineDrawable);
                mIsOutlineExist = true;
            }
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout while the
            // outline shows.
            touchIcon.setVisibility(INVISIBLE);
        }
        iconTitle.setVisibility(INVISIBLE);
        dragOutlineView.setVisibility(VISIBLE);
        dragOutlineView.invalidate();
        if (!mIsAvailable) {
            deleteIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Restores the normal item views. It does not check the helper, so it also runs after
     * showDragOutline returned early.
     */
    private void hideDragOutline() {
        touchIcon.setVisibility(VISIBLE);
        iconTitle.setVisibility(VISIBLE);
        dragOutlineView.setVisibility(GONE);
        if (!mIsAvailable) {
            deleteIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Static, so it holds no reference to an enclosing button. Only params[0] is read, so callers
     * pass the item as the first execute argument. doInBackground returns the item's stored
     * bitmap, and onPostExecute wraps it and passes it through Utils.getIconForIconTray into the
     * given ImageView.
     */
    public static class SetTouchIconTask extends AsyncTask<BookmarkEdgeItem, Integer, Bitmap> {

        ImageView mImageView;
        Context mContext;

        public SetTouchIconTask(ImageView imgView, Context context) {
            mImageView = imgView;
            mContext = context;
        }

        protected void onPostExecute(Bitmap result) {
            Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), result);
            if(bitmapDrawable == null) {
                mImageView.setImageBitmap(result);
            } else {
                mImageView.setImageDrawable(Utils.getIconForIconTray(mContext, bitmapDrawable));
            }
        }

        @Override
        protected Bitmap doInBackground(BookmarkEdgeItem... params) {
            BookmarkEdgeItem item = params[0];
            return item.getTouchIcon();
        }
    }

    /**
     * Non-static, and doInBackground resolves drawables and colors through the enclosing button's
     * getContext. Tinting mirrors getFaviconDrawable, except that a bookmark without a touch icon
     * is tinted with its own dominant color instead of icon_default_color. onPostExecute leaves
     * the background unchanged when the result is null.
     */
    public class SetDominantTask extends AsyncTask<BookmarkEdgeItem, Integer, Drawable> {

        View mImageView;
        Context mContext;

        public SetDominantTask(View imgView, Context context) {
            mImageView = imgView;
            mContext = context;
        }

        protected void onPostExecute(Drawable result) {
            if (result != null) {
                mImageView.setBackground(result);
            }
        }

        @Override
        protected Drawable doInBackground(BookmarkEdgeItem... params) {
            Drawable drawable;
            BookmarkEdgeItem item = params[0];
            if (!item.isTouchIconAvailable() && item.getType() == Constants.Type.BOOKMARK) {
                drawable = getContext().getDrawable(R.drawable.internet_edge_default);
                drawable.setTint(item.getDominantColor());
            } else if (item.getType() == Constants.Type.QUICKACCESS) {
                drawable = getContext().getDrawable(R.drawable.internet_edge_default);
                int color = item.getDominantColor();
                if(color != Color.WHITE && color != Color.TRANSPARENT) {
                    drawable.setTint(item.getDominantColor());
                } else {
                    drawable.setTint(getContext().getColor(R.color.icon_default_color));
                }
            } else {
                drawable = getContext().getDrawable(R.drawable.internet_edge_default);
                drawable.setTint(getContext().getColor(R.color.icon_default_color));
            }
            return drawable;
        }
    }
}
