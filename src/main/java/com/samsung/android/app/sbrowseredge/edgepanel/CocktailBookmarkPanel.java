/*
 * Runs an edge panel that holds a ten-slot grid of browser bookmark buttons, which the user can
 * open, rearrange by dragging, or drop on a recycle bin to remove. onReceiveContentInfo wires each
 * button's click, long-click and drag listeners and fills slots from the database by stored
 * position. A long click starts a drag and shows the bin. Hovering over another button posts a
 * delayed message through UIHandler, and animateViewMove then slides buttons by translation while
 * recording each one's current slot. When the drag ends, is dropped on the bin or the panel
 * pauses, a delayed update message sorts the grid children by current slot and writes all slots to
 * the database on a worker thread.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.settings.SettingsGridActivity;
import com.samsung.android.app.sbrowseredge.ui.EdgeItemView;
import com.samsung.android.app.sbrowseredge.util.AppLogging;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.HolographicOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.cocktailbar.SemAbsCocktailLoadablePanel;
import com.samsung.android.feature.SemFloatingFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The translation math treats slots 0–4 as the left column and 5–9 as the right one, with the row
 * being the index mod 5. In one-column mode slots 0–4 are hidden.
 */
public class CocktailBookmarkPanel extends SemAbsCocktailLoadablePanel {
    private RelativeLayout mRootView;
    /**
     * Grid of the ten bookmark buttons. A button's child index is its home slot, which changes
     * only when reorderByIndex or moveAllEdgeItemToRightColumn rebuilds the child order.
     */
    private GridLayout mSelectedView;
    private TextView mEditView;
    private View mRecycleBin;
    private ImageView mRecycleBinFocusBg;
    private ImageView mRecycleBinIcon;
    private RecycleBinDrawable mRecycleBinDrawable;
    private TextView mRecycleBinText;
    private ImageView mRecycleDrag;
    /**
     * Button being dragged. It is non-null only between a long click and the drag's end, drop or
     * pause, and the listeners test it to decide whether cleanup is still due.
     */
    private BookmarkEdgeItemButton mDraggingView;
    private HolographicOutlineHelper mDrawOutlineHelper;
    private KeyguardManager mKgm;
    private Context mContext;
    private Context mCocktailContext;
    /**
     * Column count taken from the panel update bundle; a value of 1 hides slots 0–4.
     */
    private int mColumnNumber;
    private String mLocale;
    private ContentObserver mActiveAreaObserver;
    private ContentObserver mBookmarkObserver;
    private float mFontScale;
    private boolean mIsSupportSPen;
    /**
     * 1 when a keyboard cover was attached at the last layout inflation, else 0. A change in this
     * value triggers a full rebuild in onConfigurationChanged.
     */
    private int mKeyboardPrevState;
    private ArrayList<BookmarkEdgeItem> mBookmarkList;
    /**
     * Cleared at each drag start and set once an update message has run. This makes the reorder
     * and save happen once per drag even when several update messages are posted, and it stops
     * late return animations from moving views.
     */
    private boolean mIsDragEnded;
    /**
     * Size of one slot, measured at drag start and used as the step for every translation offset.
     */
    private int mItemHeight;
    private int mItemWidth;
    private BookmarkEdgeItem mDraggingItem;
    private DatabaseHelper mDBHelper;
    private BookmarkEdgeItemButton mEmptyButton;
    private Handler mHandler;

    private final String TAG = CocktailBookmarkPanel.class.getSimpleName();

    /**
     * Message codes handled by dispatchMessage: a hover move and the post-drag reorder-and-save.
     */
    private static final int MSG_DRAG_CHANGE_VIEW = 1;
    private static final int MSG_UPDATE_DB = 2;
    private static final String REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB = "REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB";
    /**
     * Hover time before a move runs, and the wait before the post-drag save.
     */
    private static final int REORDER_UPDATE_DELAY = 200;
    /**
     * Retry interval for a move message that is held back while animationEnd is nonzero.
     */
    private static final int SEND_UPDATE_MESSAGE_DELAY_SHORT = 50;
    private static final int SEND_UPDATE_MESSAGE_DELAY_LONG = REORDER_UPDATE_DELAY;
    private static final int ANIMATION_DURATION = 200;
    private boolean mIsEnabledShowBtnBg = false;
    /**
     * Gate checked before a move or save message runs; while it is nonzero, both are re-posted
     * instead of run.
     */
    private AtomicInteger animationEnd = new AtomicInteger(0);
    /**
     * Fixed alphas for the add icon and its background in empty slots, reapplied on every panel
     * update and locale change.
     */
    private final float ADD_TRAY_ADD_IMAGE_ALPHA = 0.32f;
    private final float ADD_TRAY_BG_ALPHA = 0.24f;

    public CocktailBookmarkPanel(Context context, Context cocktailContext) {
        super(context, cocktailContext);
        mContext = context;
        mCocktailContext = cocktailContext;
        // Stored as the display-language name so that onConfigurationChanged can detect a language
        // switch by comparing strings.
        mLocale = context.getResources().getConfiguration().locale.getDisplayLanguage();
        mKgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mHandler = new UIHandler(this);

        // S Pen hover support decides whether empty slots get a hover popup and an add-shortcut
        // description.
        mIsSupportSPen = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_S_PEN_HOVERING_N_DETACHMENT");

        mBookmarkList = new ArrayList<BookmarkEdgeItem>();
        mDBHelper = new DatabaseHelper(context);
        mDrawOutlineHelper = new HolographicOutlineHelper(context);

        registerBookmarkObserver();
        initView();
    }

    public void onCreate() {
    }

    public View getView() {
        return mRootView;
    }

    /**
     * A drag cut short by a pause must not leave the bin on screen. Clearing mDraggingView stops
     * the buttons' drag-end handling, so the update that puts the shifted items in order and saves
     * them is posted here instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mRecycleBin.setVisibility(View.GONE);
        if (mDraggingView != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_DB), SEND_UPDATE_MESSAGE_DELAY_LONG);
        }
        mDraggingView = null;
    }

    public void onDestroy() {
        // Releases the content observer registered in the constructor.
        unRegisterBookmarkObserver();
    }

    @Override
    public void onReceiveContentInfo(Bundle bundle) {
        super.onReceiveContentInfo(bundle);
        String action = bundle.getString(Constants.ACTION_EXTRA_BOOKMARK_KEY);
        Log.i(TAG, "onReceiveContentInfo action=" + action);

        if (Constants.ACTION_EXTRA_PANEL_UPDATE.equals(action)) {
            mColumnNumber = bundle.getInt(Constants.EDGE_COLUMN_NUMBER);
            // The grid must hold ten buttons. Each slot is cleared and its listeners rewired
            // before stored items are placed, so a slot without a stored row ends up empty.
            for (int i = 0; i < 10; i++) {
                BookmarkEdgeItemButton btn = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
                btn.resetBookmarkItem();
                btn.setBookmarkItem(null);
                btn.setOnClickListener(mClickListener);
                btn.setOnLongClickListener(mLongClickListener);
                btn.setOnDragListener(mDragListener);
                // Only left-column slots depend on the column count; right-column slots are set
                // visible by layout alone and are not touched here.
                if (i < 5) {
                    if (mColumnNumber == 1) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                    }
                    mBookmarkList.add(null);
                }
                // On S Pen devices the empty-slot icon gets a hover popup and a description built
                // from the current locale's strings.
                if (mIsSupportSPen) {
                    View hovering = btn.findViewById(R.id.edge_icon_none);
                    if (hovering != null) {
                        Utils.callSemMember(hovering, "semSetHoverPopupType", 1);
                        hovering.setContentDescription(mContext.getResources().getString(R.string.add_shortcut));
                    }
                }
                ImageView addBtn = (ImageView)btn.findViewById(R.id.icon_add);
                if (addBtn != null) {
                    addBtn.setAlpha(ADD_TRAY_ADD_IMAGE_ALPHA);
                }
                ImageView addBgBtn = (ImageView) btn.findViewById(R.id.icon_add_bg);
                if (addBgBtn != null) {
                    addBgBtn.setAlpha(ADD_TRAY_BG_ALPHA);
                }
            }
            // set db data
            ArrayList<BookmarkEdgeItem> all = mDBHelper.getAllItems();
            // Each stored row is placed by using its saved position directly as a child index, so
            // positions must lie in 0–9. A button that rejects the item is reset to empty.
            for (BookmarkEdgeItem item : all) {
                int p = item.getPosition();
                BookmarkEdgeItemButton btn = (BookmarkEdgeItemButton)mSelectedView.getChildAt(p);
                if (!btn.setBookmarkItem(item)) {
                    btn.resetBookmarkItem();
                }
            }
        } else if (Constants.ACITON_EXTRA_PANEL_ACTIVE_AREA_CHANGED.equals(action)) {
        } else if (Constants.ACITON_EXTRA_OPEN_PANEL.equals(action)) {
            requestCocktailBarOpen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config, Bundle extraConfiguration) {
        super.onConfigurationChanged(config, extraConfiguration);
        int curKeyboardState = Utils.isOnKeyboardCover(mContext) ? 1 : 0;
        if (curKeyboardState != mKeyboardPrevState) {
            // initView discards the old grid, so the new buttons carry no items or listeners. The
            // broadcast carries the panel update action, the same action onReceiveContentInfo
            // handles to fill slots.
            initView();
            mContext.sendBroadcast(new Intent(Constants.ACTION_EXTRA_PANEL_UPDATE));
            mKeyboardPrevState = curKeyboardState;
        }

        Locale locale = mContext.getResources().getConfiguration().locale;
        if (locale != null && !locale.getDisplayLanguage().equals(mLocale)) {
            mLocale = locale.getDisplayLanguage();
            mEditView.setText(mContext.getResources().getString(R.string.edit));
            if (mRecycleBinText != null) {
                mRecycleBinText.setText(mContext.getResources().getString(R.string.settings_remove));
            }

            applyLocaleChangeOnAddButton();
        }

        // The button-background setting is reapplied on every configuration change, not only after
        // a rebuild.
        if(mEditView != null) {
            Utils.setShowButtonBackground(mContext, mEditView);
        }
    }

    /**
     * Runs on the handler's thread for both delayed messages. A move message slides buttons only
     * while a drag is live, and an update message reorders and saves once per drag. While
     * animationEnd is nonzero, either message is re-posted instead of run.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case MSG_DRAG_CHANGE_VIEW:
            BookmarkEdgeItemButton enterView = (BookmarkEdgeItemButton)(msg.obj);
            // A move that arrives after the drag has ended or paused finds mDraggingView null and
            // is dropped.
            if (mDraggingView != null && enterView != null) {
                if (animationEnd.get() == 0) {
                    animateViewMove(mDraggingView, enterView);
                } else {
                    Message msgCopy = mHandler.obtainMessage(MSG_DRAG_CHANGE_VIEW, enterView);
                    mHandler.sendMessageDelayed(msgCopy, SEND_UPDATE_MESSAGE_DELAY_SHORT);
                }
            }
            break;
        case MSG_UPDATE_DB:
            if (animationEnd.get() == 0) {
                // Skipped when an earlier update already ran for this drag, for example when
                // onPause and the drag end both post one.
                if (mIsDragEnded == false) {
                    reorderByIndex();
                    updateDB();
                }
                mIsDragEnded = true;
            } else {
                Message updateMsg = mHandler.obtainMessage(MSG_UPDATE_DB);
                mHandler.sendMessageDelayed(updateMsg, SEND_UPDATE_MESSAGE_DELAY_LONG);
            }
            break;
        }
    }

    /**
     * Holds the panel through a weak reference and forwards each message to it. A message that
     * arrives after the panel has been collected is discarded.
     */
    static class UIHandler extends Handler {
        private final WeakReference<CocktailBookmarkPanel> mPanel;

        UIHandler(CocktailBookmarkPanel panel) {
            mPanel = new WeakReference<CocktailBookmarkPanel>(panel);
        }

        @Override
        public void dispatchMessage(Message msg) {
            CocktailBookmarkPanel panel = mPanel.get();
            if (panel != null) {
                panel.dispatchMessage(msg);
            }
        }
    }

    /**
     * Writes the grid, as it stands when called, to the database on a separate thread. Slot i is
     * saved as position i. An empty slot deletes whatever row the panel held at i, so the database
     * ends up mirroring all ten slots.
     */
    private void updateDB() {
        // The items are read here, on the calling thread, before the worker starts, because views
        // must only be touched from the UI thread. The worker works only from this array.
        final BookmarkEdgeItem[] items = new BookmarkEdgeItem[mSelectedView.getChildCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = ((BookmarkEdgeItemButton)mSelectedView.getChildAt(i)).getBookmarkItem();
        }
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.length; i++) {
                    BookmarkEdgeItem item = items[i];
                    if (item == null) {
                        mDBHelper.deleteItemFromPanel(i);
                    } else {
                        // Each item's position is set to its slot before it is saved at that slot.
                        item.setPosition(i);
                        mDBHelper.updateItemFromPanel(i, item);
                    }
                }
            }
        });
        task.start();
    }

    /**
     * Reapplies the empty-slot hover description with strings from the new locale, plus the fixed
     * add-icon alphas, to all ten buttons without touching their items.
     */
    private void applyLocaleChangeOnAddButton() {
        for (int i = 0; i < 10; i++) {
            BookmarkEdgeItemButton btn = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);

            if (mIsSupportSPen) {
                View hovering = btn.findViewById(R.id.edge_icon_none);
                if (hovering != null) {
                    Utils.callSemMember(hovering, "semSetHoverPopupType", 1);
                    hovering.setContentDescription(mContext.getResources().getString(R.string.add_shortcut));
                }
            }
            ImageView addBtn = (ImageView)btn.findViewById(R.id.icon_add);
            if (addBtn != null) {
                addBtn.setAlpha(ADD_TRAY_ADD_IMAGE_ALPHA);
            }
            View addBgView = btn.findViewById(R.id.icon_add_bg);
            if (addBgView != null) {
                addBgView.setAlpha(ADD_TRAY_BG_ALPHA);
            }
        }
    }

    /**
     * Plans and plays one step of drag reordering. firstDragPos is the dragged button's home slot
     * (its child index, fixed until reorderByIndex), while dragPos and enterPos are visual slots
     * from getCurrentIndex. Each button's target slot is stored as its next index, and -1 means
     * "return home". The move is a swap when the target is empty or the move crosses columns.
     * Within one column, the buttons between target and home shift one slot toward home, stopping
     * at the first empty one, which takes the home slot.
     */
    private void animateViewMove(BookmarkEdgeItemButton dragView, BookmarkEdgeItemButton enterView) {
        int firstDragPos = mSelectedView.indexOfChild(dragView);
        int dragPos = dragView.getCurrentIndex();
        int enterPos = enterView.getCurrentIndex();
        Log.i(TAG, "animateViewMove dragPos = " + firstDragPos + " enterPos = " + enterPos);
        // Hovering the slot the dragged button already occupies changes nothing.
        if (dragPos != enterPos) {
            initNextPos();
            if (enterView.isEmpty()) {
                // The entered button currently sits in the dragged button's home slot, so it takes
                // the slot the dragged button is shown in now; otherwise it goes to that home
                // slot.
                if (firstDragPos == enterPos) {
                    enterView.setNextIndex(dragPos);
                } else {
                    enterView.setNextIndex(firstDragPos);
                }
                dragView.setNextIndex(enterPos);
            } else if (firstDragPos < 5 && enterPos >= 5) {
                if (firstDragPos == enterPos) {
                    enterView.setNextIndex(dragPos);
                } else {
                    enterView.setNextIndex(firstDragPos);
                }
                dragView.setNextIndex(enterPos);
            } else if (firstDragPos >= 5 && enterPos < 5) {
                if (firstDragPos == enterPos) {
                    enterView.setNextIndex(dragPos);
                } else {
                    enterView.setNextIndex(firstDragPos);
                }
                dragView.setNextIndex(enterPos);
            } else if (enterPos < firstDragPos) {
                for (int pos = enterPos; pos < firstDragPos; pos++) {
                    BookmarkEdgeItemButton view = (BookmarkEdgeItemButton)mSelectedView.getChildAt(pos);
                    view.setNextIndex(pos + 1);
                    BookmarkEdgeItemButton nextView = (BookmarkEdgeItemButton)mSelectedView.getChildAt(pos + 1);
                    if (nextView.isEmpty()) {
                        nextView.setNextIndex(firstDragPos);
                        break;
                    }
                }
                dragView.setNextIndex(enterPos);
            } else if (enterPos > firstDragPos) {
                // Mirror of the case above for a target further down the column: each button from
                // the target back toward home moves up by one slot.
                for (int pos = enterPos; pos > firstDragPos; pos--) {
                    BookmarkEdgeItemButton view = (BookmarkEdgeItemButton)mSelectedView.getChildAt(pos);
                    view.setNextIndex(pos - 1);
                    BookmarkEdgeItemButton nextView = (BookmarkEdgeItemButton)mSelectedView.getChildAt(pos - 1);
                    if (nextView.isEmpty()) {
                        nextView.setNextIndex(firstDragPos);
                        break;
                    }
                }
                dragView.setNextIndex(enterPos);
            }

            // Applies the plan to every button. Offsets are always computed from the home slot i,
            // so they are absolute positions rather than additions to a button's present offset.
            for (int i = 0; i < mSelectedView.getChildCount(); i++) {
                BookmarkEdgeItemButton view = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
                int nextPos = view.getNextIndex();
                int curPos = view.getCurrentIndex();
                if (nextPos != -1) {
                    PointF point = getTranslationValue(i, nextPos);
                    if (curPos == nextPos) {
                    } else {
                        // Only filled buttons other than the dragged one slide over
                        // ANIMATION_DURATION; the dragged button and empty buttons are placed at
                        // once.
                        if (view.isEmpty() == false && i != firstDragPos) {
                            runAnimation(view, point, ANIMATION_DURATION);
                        } else {
                            view.setTranslationX(point.x);
                            view.setTranslationY(point.y);
                        }
                        view.setCurrentIndex(nextPos);
                    }
                } else {
                    // A button left out of the plan goes back home: any leftover offset is
                    // animated or reset to zero, and its current slot returns to i. Offsets are
                    // truncated to int, so an offset under one pixel counts as already home.
                    int xPos = (int)view.getTranslationX();
                    int yPos = (int)view.getTranslationY();
                    if (xPos == 0 && yPos == 0) {
                    } else {
                        if (view.isEmpty() == false) {
                            runAnimation(view, ANIMATION_DURATION);
                        } else {
                            view.setTranslationX(0);
                            view.setTranslationY(0);
                        }
                    }
                    view.setCurrentIndex(i);
                }
            }
            // Sets the dragged button's current slot to the target, whichever branch the loop took
            // for it.
            dragView.setCurrentIndex(enterPos);
        }
    }

    /**
     * Returns the offset that moves a button from slot startPos to slot endPos. Example: 2 to 7
     * gives (+width, 0), the same row one column right; 8 to 1 gives (-width, -2·height), row 3 to
     * row 1; 3 to 1 gives (0, -2·height). Equal slots leave (0, 0).
     */
    private PointF getTranslationValue(int startPos, int endPos) {
        PointF pos = new PointF();
        if (startPos < 5 && endPos >= 5) {
            pos.x = mItemWidth;
            pos.y = mItemHeight * (endPos - startPos - 5);
        } else if (startPos >= 5 && endPos < 5) {
            pos.x = mItemWidth * -1;
            pos.y = mItemHeight * (endPos - startPos + 5);
        } else if (startPos > endPos) {
            pos.x = 0;
            pos.y = mItemHeight * (endPos - startPos);
        } else if (startPos < endPos) {
            pos.x = 0;
            pos.y = mItemHeight * (endPos - startPos);
        }
        return pos;
    }

    /**
     * Resets every button's planned slot to -1 before a new plan, so that only buttons assigned in
     * that plan move away from home.
     */
    private void initNextPos() {
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View child = mSelectedView.getChildAt(i);
            if (child instanceof EdgeItemView) {
                ((EdgeItemView)child).setNextIndex(-1);
            }
        }
    }

    /**
     * Called at drag start so each button's current slot equals its home before any move is
     * planned.
     */
    private void initCurPos() {
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View child = mSelectedView.getChildAt(i);
            if (child instanceof EdgeItemView) {
                EdgeItemView view = (EdgeItemView)child;
                view.setCurrentIndex(i);
            }
        }
    }

    /**
     * Makes the shown order permanent. The children are sorted by current slot and re-added, so
     * each button's home becomes the slot it was shown in, and its offset is cleared to match.
     * Each delete view's tag is set to the new index. Ties keep their previous child order, since
     * Collections.sort is stable.
     */
    private void reorderByIndex() {
        ArrayList<EdgeItemView> list = new ArrayList();
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            EdgeItemView child = (EdgeItemView)mSelectedView.getChildAt(i);
            list.add(child);
        }
        // Children are removed first so they can be re-added in sorted order.
        mSelectedView.removeAllViews();

        Collections.sort(list, new Comparator<EdgeItemView>() {
            @Override
            public int compare(EdgeItemView grid1, EdgeItemView grid2) {
                int pos1 = (grid1).getCurrentIndex();
                int pos2 = (grid2).getCurrentIndex();
                return (pos1 < pos2) ? -1 : (pos1 > pos2) ? 1 : 0;
            }
        });
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            View delete = child.findViewById(R.id.delete);
            if (delete != null) {
                delete.setTag(Integer.valueOf(i));
            }
            child.setTranslationX(0);
            child.setTranslationY(0);
            mSelectedView.addView(child);
        }
    }

    /**
     * Slides a button from zero offset to point over the given duration. Each frame sets the
     * offset to point scaled by the animated fraction, which runs from 0 to 1 on an ease curve.
     */
    private void runAnimation(final BookmarkEdgeItemButton startView, final PointF point, int duration) {
        PropertyValuesHolder widthPropertyHolder = PropertyValuesHolder.ofFloat("current", 0f, 1f);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(widthPropertyHolder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = ((Float) animation.getAnimatedValue("current")).floatValue();
                startView.setTranslationX(point.x * current);
                startView.setTranslationY(point.y * current);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.4f, 1f));
        animator.start();
    }

    /**
     * Slides a button from its present offset, captured at start, back to zero. Frames stop
     * applying once mIsDragEnded is set: by then reorderByIndex has cleared offsets and moved
     * children, and a late frame would push the button off its new home.
     */
    private void runAnimation(final BookmarkEdgeItemButton startView, int duration) {
        PropertyValuesHolder widthPropertyHolder = PropertyValuesHolder.ofFloat("current", 1f, 0f);
        final PointF point = new PointF();
        point.x = startView.getTranslationX();
        point.y = startView.getTranslationY();
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(widthPropertyHolder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = ((Float) animation.getAnimatedValue("current")).floatValue();
                if (!mIsDragEnded) {
                    startView.setTranslationX(point.x * current);
                    startView.setTranslationY(point.y * current);
                }
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.4f, 1f));
        animator.start();
    }

    interface ReorderAnimationListener {
        public void onAnimationEnd(BookmarkEdgeItemButton startView, int fromIndex);
        public void onAnimationStart(BookmarkEdgeItemButton startView, int fromIndex);
    }

    /**
     * Builds a fresh root from either the keyboard-cover layout or the normal one, and looks up
     * the grid, the edit label and the bin again. Items and button listeners bound to the old
     * views are lost until the next panel update.
     */
    private void initView() {
        if (mRootView != null) {
            mRootView.removeAllViews();
            mRootView = null;
        }
        mRootView = new RelativeLayout(mContext);
        mKeyboardPrevState = Utils.isOnKeyboardCover(mContext) ? 1 : 0;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mKeyboardPrevState == 1) { // on
            inflater.inflate(R.layout.cocktail_main_layout_mobilekeyboard, mRootView);
        } else {
            inflater.inflate(R.layout.cocktail_main_layout, mRootView);
        }
        mSelectedView = (GridLayout)mRootView.findViewById(R.id.panel_layout);

        mEditView = (TextView)mRootView.findViewById(R.id.edit);
        if (mEditView != null) {
            mEditView.setOnClickListener(mClickListener);
            Utils.setShowButtonBackground(mContext, mEditView);
        }
        mFontScale = mContext.getResources().getConfiguration().fontScale;
        // Outside the allowed font-scale range, the edit label is clamped to one line with a
        // limited text size.
        if (mFontScale >= Utils.mFontScaleMax || mFontScale < Utils.mFontScaleMin) {
            Utils.limitFontSize(mEditView);
            mEditView.setMaxLines(1);
        }
        initRecycleBin();
    }

    /**
     * Wraps the icon's inflated drawable, together with the bin and lid drawables, into a
     * RecycleBinDrawable whose bulge callbacks drive the bin's exit. The bin's drag listener
     * handles deletion.
     */
    private void initRecycleBin() {
        mRecycleBin = mRootView.findViewById(R.id.recyclebin);

        mRecycleBinFocusBg = (ImageView)mRootView.findViewById(R.id.recyclebin_focus_bg);

        mRecycleBinIcon = (ImageView)mRootView.findViewById(R.id.recyclebin_icon);
        Drawable bin = mContext.getResources().getDrawable(R.drawable.toolbar_ic_delete_bin, null);
        Drawable lid = mContext.getResources().getDrawable(R.drawable.toolbar_ic_delete_lid, null);
        mRecycleBinDrawable = new RecycleBinDrawable(mContext, mRecycleBinIcon.getDrawable(), bin, lid, mBulgeAnimationListener);
        mRecycleBinIcon.setImageDrawable(mRecycleBinDrawable);

        mRecycleBinText = (TextView)mRootView.findViewById(R.id.recyclebin_text);
        if (mFontScale >= Utils.mFontScaleMax || mFontScale < Utils.mFontScaleMin) {
            Utils.limitFontSize(mRecycleBinText);
            mRecycleBinText.setMaxLines(1);
        }
        mRecycleDrag = (ImageView)mRootView.findViewById(R.id.recyclebin_drag);
        mRecycleBin.setOnDragListener(mRecycleDragListener);
    }

    /**
     * One observer watches both the bookmarks URI and the quick-access URI (not their descendants)
     * and broadcasts a panel refresh on any change. The null check prevents a second registration,
     * and the observer's Handler delivers callbacks on the looper of the constructing thread.
     */
    private void registerBookmarkObserver() {
        if (mBookmarkObserver == null) {
            mBookmarkObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    mContext.sendBroadcast(new Intent(Constants.ACTION_EXTRA_PANEL_REFRESH));
                }
            };

            mContext.getContentResolver().registerContentObserver(
                    Constants.BOOKMARKS_URI, false, mBookmarkObserver);

            mContext.getContentResolver().registerContentObserver(
                    Constants.QUICKACCESS_URI, false, mBookmarkObserver);
        }
    }

    /**
     * unregisterContentObserver removes the observer from both URIs at once.
     */
    private void unRegisterBookmarkObserver() {
        if (mBookmarkObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mBookmarkObserver);
            mBookmarkObserver = null;
        }
    }

    /**
     * Handles a drag over the bin. Entering shows the focus background, tilts the lid toward the
     * entry side and sends shifted buttons home, so a deletion starts from an unshifted grid.
     * Moving inside marks the bin selected, dropping deletes the dragged item, and leaving or
     * ending without a drop restores the bin.
     */
    private View.OnDragListener mRecycleDragListener = new View.OnDragListener() {
        public boolean onDrag(View binView, DragEvent dragevent) {
            switch (dragevent.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                recycleBinScaleInAnimation();
                setAngleDirectionForAnimation(dragevent);
                moveToOriginalPos();
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                setRecycleBinStates(true, false, false);
                recycleBinScaleOutAnimation();
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                setRecycleBinStates(true, true, false);
                setAngleDirectionForAnimation(dragevent);
                break;

            case DragEvent.ACTION_DROP:
                // A drop with no live drag, for example after a pause, is ignored.
                if (mDraggingView != null) {
                    final BookmarkEdgeItemButton view = mDraggingView;
                    view.setDragStatus(false);
                    View dragDelete = view.findViewById(R.id.edge_list_item);
                    // Runs before resetBookmarkItem, so the snapshot is taken from the button as
                    // it was when dropped.
                    recycleBinDragViewMovingAnimation(dragDelete, dragevent);
                    view.resetBookmarkItem();

                    view.setAlpha(1.0f);
                    // The slot's row is deleted at once using its child index; the delayed update
                    // then rewrites all slots.
                    int dragInPos = mSelectedView.indexOfChild(view);
                    mDBHelper.deleteItemFromPanel(dragInPos);
                    setRecycleBinStates(true, true, true);
                    Message msg = mHandler.obtainMessage(MSG_UPDATE_DB);
                    mHandler.sendMessageDelayed(msg, SEND_UPDATE_MESSAGE_DELAY_LONG);
                    // Clearing the drag here makes the buttons' drag-end handling skip its own bin
                    // hiding and save, which leaves a single update message.
                    mDraggingView = null;
                    mDraggingItem = null;
                    updateHelpView();
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                if (mDraggingView != null) {
                    // Skipped after a drop, which has already cleared mDraggingView.
                    hideRecycleBin();
                    setRecycleBinStates(true, false, false);
                }
                break;
            }
            return true;
        }
    };

    /**
     * Keeps the bin visible while the hide animation plays and sets it GONE when the animation
     * ends. During that time the long-click handler refuses new drags, because it checks the bin's
     * visibility.
     */
    private void hideRecycleBin() {
        if (mRecycleBin != null) {
            mRecycleBin.setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.recyclebin_hide);
            if (ani != null) {
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        mRecycleBin.setVisibility(View.GONE);
                        mRecycleBinDrawable.setStateful(false);
                    }
                });
                mRecycleBin.startAnimation(ani);
            }
        }
    }

    /**
     * Flies a snapshot of the deleted item from the drop point toward the bin. The snapshot
     * shrinks from 0.9 to 0.4 and fades out over ANIMATION_DURATION plus 66 ms, and its view is
     * hidden at the end.
     */
    private void recycleBinDragViewMovingAnimation(View view, DragEvent event) {
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mRecycleDrag != null) {
                    mRecycleDrag.setVisibility(View.GONE);
                }
            }
        });

        // The start offset centres the snapshot on the drop point, which is given in the bin's
        // coordinates.
        int fromXDelta = (int) event.getX() - view.getWidth() / 2;
        int formYDelta = (int) event.getY() - view.getHeight() / 2;
        Animation transAnim = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.RELATIVE_TO_PARENT, 0.42f,
                Animation.ABSOLUTE, formYDelta, Animation.RELATIVE_TO_PARENT, -0.6f);
        transAnim.setInterpolator(new PathInterpolator(0.33f, 0f, 1f, 1f));
        aniSet.addAnimation(transAnim);

        Animation scaleAnim = new ScaleAnimation(0.9f, 0.4f, 0.9f, 0.4f, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnim.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        aniSet.addAnimation(scaleAnim);

        Animation alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        aniSet.addAnimation(alphaAnim);

        if (mRecycleDrag != null) {
            view.buildDrawingCache();
            Bitmap cacheImage = view.getDrawingCache();
            Bitmap b = Bitmap.createBitmap(cacheImage);
            view.destroyDrawingCache();
            if(mRecycleDrag != null) {
                mRecycleDrag.setImageBitmap(b);
            }
            aniSet.setDuration(ANIMATION_DURATION + 66);
            mRecycleDrag.setVisibility(View.VISIBLE);
            mRecycleDrag.startAnimation(aniSet);
        }
    }

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        // Starts a drag from a draggable button. The drag is refused while a secure keyguard is
        // locked, or while the bin is still visible from another drag or its hide animation.
        public boolean onLongClick(View curButton) {
            Log.d(TAG, "onLongClick");
            if (mKgm.isKeyguardLocked() && mKgm.isKeyguardSecure()) {
                return false;
            }

            if (mRecycleBin.getVisibility() == View.VISIBLE) {
                return false;
            } else if (curButton instanceof BookmarkEdgeItemButton) {
                BookmarkEdgeItemButton pButton = (BookmarkEdgeItemButton)curButton;
                if (!pButton.isDraggable()){
                    return false;
                }
                // The view's own haptic feedback is turned off, and a custom waveform plays only
                // when the system haptic setting is 1. If the reflective calls yield no
                // VibrationEffect, nothing vibrates.
                curButton.setHapticFeedbackEnabled(false);
                if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1) {
                    Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    Object effectId = Utils.callSemMember(HapticFeedbackConstants.class, "semGetVibrationIndex", 1);
                    Object effect = Utils.callSemMember(VibrationEffect.class, "semCreateWaveform", effectId, -1,
                            Utils.callSemMember("android.os.VibrationEffect$SemMagnitudeType", "TYPE_TOUCH"));
                    if (effect instanceof VibrationEffect) {
                        vibrator.vibrate((VibrationEffect) effect);
                    }
                }

                View item = pButton.findViewById(R.id.edge_list_item);
                View.DragShadowBuilder builder = new View.DragShadowBuilder(item);
                mDraggingView = pButton;

                // Slot 5 is measured because it stays visible in both column modes, while slots
                // 0–4 are hidden with one column.
                View view = mSelectedView.getChildAt(5);
                mItemWidth = view.getWidth();
                mItemHeight = view.getHeight();
                mDraggingItem = pButton.getBookmarkItem();
                setRecycleBinStates(true, false, false);
                curButton.startDragAndDrop(null, builder, pButton, 1048576);
                pButton.setDrawOutlineHelper(mDrawOutlineHelper);
                pButton.setDragStatus(true);
                // Every button starts the drag at its home slot, and mIsDragEnded is cleared so
                // that this drag's update message will reorder and save.
                initCurPos();
                mIsDragEnded = false;
                showRecycleBin();
                if (mEditView != null) {
                    mEditView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        // A button click opens its item, or settings for an empty slot. If the browser is
        // unavailable, an alert activity opens instead. A click on the edit label opens settings.
        public void onClick(View view) {
            Log.d(TAG, "onClick");
            if (view instanceof BookmarkEdgeItemButton) {
                boolean isExistSBrowser = Utils.isEnabledSBrowser(mContext);
                if (!isExistSBrowser) {
                    Intent intent = new Intent(mContext, AlertDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mCocktailContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    performOnClickInCocktailBar(view, pendingIntent);
                } else {
                    actionOnClick(view);
                }
            } else if (view.getId() == R.id.edit) {
                startSetting(view);
            }
        }
    };

    private View.OnDragListener mDragListener = new View.OnDragListener() {
        // Each button schedules a move REORDER_UPDATE_DELAY after the drag enters it and cancels
        // the move on exit, so a move happens only after a short hover.
        public boolean onDrag(View view, DragEvent dragevent) {
            if (view instanceof BookmarkEdgeItemButton) {
                BookmarkEdgeItemButton enterView = (BookmarkEdgeItemButton)view;
                int action = dragevent.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    Message msg = mHandler.obtainMessage(MSG_DRAG_CHANGE_VIEW);
                    msg.obj = enterView;
                    mHandler.sendMessageDelayed(msg, SEND_UPDATE_MESSAGE_DELAY_LONG);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Removes every pending move message, whichever button posted it.
                    if (mHandler.hasMessages(MSG_DRAG_CHANGE_VIEW)) {
                        mHandler.removeMessages(MSG_DRAG_CHANGE_VIEW);
                    }
                    break;
                // Every button that accepted the drag receives its end. The first one to find
                // mDraggingView set hides the bin and posts the save, then clears mDraggingView so
                // the other buttons skip that work.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (mEditView != null) {
                        mEditView.setVisibility(View.VISIBLE);
                    }
                    enterView.setDragStatus(false);
                    if (mDraggingView != null) {
                        hideRecycleBin();
                        mDraggingView.setDragStatus(false);
                        mDraggingView = null;
                        mDraggingItem = null;
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_DB), SEND_UPDATE_MESSAGE_DELAY_LONG);
                    }
                    break;
                }
            }
            return true;
        }
    };

    private void showRecycleBin() {
        // removeRecycleBin first undoes what an earlier bulge left behind (label alpha, icon
        // offset, focus background) before the show animation starts.
        removeRecycleBin();
        if (mRecycleBin != null) {
            Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.recyclebin_show);
            if (ani != null) {
                mRecycleBin.setVisibility(View.VISIBLE);
                mRecycleBin.invalidate();
                mRecycleBin.startAnimation(ani);
            }
        }
    }

    /**
     * True when no slot from 0 to 4 holds an item; isRightColumnEmpty checks slots 5–9 the same
     * way.
     */
    public boolean isLeftColumnEmpty() {
        for (int i = 0; i < 5; i++) {
            BookmarkEdgeItemButton button = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
            BookmarkEdgeItem item = button.getBookmarkItem();
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    private boolean isRightColumnEmpty() {
        for (int i = 5; i < 10; i++) {
            BookmarkEdgeItemButton button = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
            BookmarkEdgeItem item = button.getBookmarkItem();
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches from two columns to one by hiding slots 0–4; with any other count it does nothing.
     */
    private void changeColumn() {
        if (mColumnNumber == 2) {
            mColumnNumber = 1;
            for (int i = 0; i < 10; i++) {
                BookmarkEdgeItemButton button = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
                if (i < 5) {
                    if (mColumnNumber == 1) {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * For each row whose right slot is empty, swaps the two buttons' child positions so the left
     * item moves right. Example for row 2: moving the button at 7 to index 2 pushes the left
     * button to 3, and moving that button to index 7 completes the swap. Only the moved left
     * button's delete tag is updated.
     */
    private void moveAllEdgeItemToRightColumn() {
        for (int i = 0; i < 5; i++) {
            int leftIndex = i;
            int rightIndex = i + 5;
            BookmarkEdgeItemButton leftButton = (BookmarkEdgeItemButton)mSelectedView.getChildAt(leftIndex);
            BookmarkEdgeItemButton rightButton = (BookmarkEdgeItemButton)mSelectedView.getChildAt(rightIndex);
            BookmarkEdgeItem rightItem = rightButton.getBookmarkItem();
            if (rightItem == null) {
                mSelectedView.removeView(rightButton);
                mSelectedView.addView(rightButton, leftIndex);
                mSelectedView.removeView(leftButton);
                mSelectedView.addView(leftButton, rightIndex);
                View dragDelete = leftButton.findViewById(R.id.delete);
                if (dragDelete != null) {
                    dragDelete.setTag(Integer.valueOf(rightIndex));
                }
            }
        }
    }

    /**
     * Collapses to one column whenever either column is empty, first moving left-column items
     * right when only the right column is empty. With both columns filled it changes nothing.
     */
    private void checkColumnAutoDelete() {
        if (isLeftColumnEmpty() && !isRightColumnEmpty()) {
            changeColumn();
        } else if (isRightColumnEmpty() && !isLeftColumnEmpty()) {
            moveAllEdgeItemToRightColumn();
            changeColumn();
        } else if (isLeftColumnEmpty() && isRightColumnEmpty()) {
            changeColumn();
        }
    }

    private void updateHelpView() {
        // Sent as an explicit broadcast to the panel provider component.
        Intent intent = new Intent(Constants.ACTION_EXTRA_PANEL_UPDATE_HELPVIEW);
        ComponentName name = new ComponentName(Constants.PACKAGE, Constants.PANEL_PROVIDER);
        intent.setComponent(name);
        mContext.sendBroadcast(intent);
    }

    /**
     * Opens the item's URL in the browser activity with the reuse-tab extra set, going through the
     * cocktail bar's click handling. An empty slot opens settings instead.
     */
    private void actionOnClick(View view) {
        BookmarkEdgeItem item = ((BookmarkEdgeItemButton)view).getBookmarkItem();
        if (item != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item.getUrl()));
            intent.putExtra(REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB, true);
            intent.putExtra(Constants.FEEDS_BROWSER_FLAG, Constants.FEEDS_BROWSER_FLAG_VALUE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(Constants.SBROWSER_NAME, Constants.SBROWSER_ACTIVITY_NAME));
            PendingIntent p = PendingIntent.getActivity(mCocktailContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            performOnClickInCocktailBar(view, p);
            AppLogging.insertLog(mContext, "0206", "", -1L);
        } else {
            startSetting(view);
        }
    }

    private void startSetting(View view) {
        // Launches the settings grid in a new, cleared task, with the FromPanel extra set to true.
        Intent intent = new Intent(mContext, SettingsGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FromPanel", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mCocktailContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        performOnClickInCocktailBar(view, pendingIntent);
    }

    /**
     * semMobileKeyboardCovered is not present on every platform build. Utils.isOnKeyboardCover
     * treats it there as not covered.
     */
    private boolean isOnKeyboardCover() {
        return Utils.isOnKeyboardCover(mContext);
    }

    /**
     * When the bulge starts, the drawable's stateful mode is turned off, the focus background
     * scales out, the label fades over 233 ms and the icon plays its translate animator. When the
     * bulge ends, removeRecycleBin restores and hides everything.
     */
    private RecycleBinDrawable.BulgeAnimationListener mBulgeAnimationListener = new RecycleBinDrawable.BulgeAnimationListener() {

        @Override
        public void onBulgeAnimationEnded() {
            removeRecycleBin();
        }

        @Override
        public void onBulgeAnimationStarted() {
            mRecycleBinDrawable.setStateful(false);

            recycleBinScaleOutAnimation();

            ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mRecycleBinText, View.ALPHA, 0.0f);
            animationAlpha.setDuration(233);
            animationAlpha.start();

            Animator animator = AnimatorInflater.loadAnimator(mContext, R.animator.recyclebin_translatey);
            animator.setTarget(mRecycleBinIcon);
            animator.start();
        }
    };

    /**
     * Shared by the scale-in and scale-out animations so that each cancels the other. cancel runs
     * the old animator's end listener, which nulls this field before the new animator is assigned.
     */
    private ObjectAnimator bgScaleAnimation = null;

    /**
     * Grows the focus background from 75% to full size while fading it in over 233 ms; the
     * background becomes visible when the animation starts.
     */
    private void recycleBinScaleInAnimation() {
        if (mRecycleBinFocusBg != null) {
            if (bgScaleAnimation != null) {
                bgScaleAnimation.cancel();
            }

            bgScaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mRecycleBinFocusBg
                    , PropertyValuesHolder.ofFloat(View.SCALE_X, 0.75f, 1.0f)
                    , PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.75f, 1.0f)
                    , PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f));

            bgScaleAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mRecycleBinFocusBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bgScaleAnimation = null;
                }
            });

            bgScaleAnimation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
            bgScaleAnimation.setDuration(233);
            bgScaleAnimation.start();
        }
    }

    /**
     * Reverse of the scale-in. The background is hidden when the animation ends, including when it
     * is cancelled by a following scale-in, whose start then shows it again.
     */
    private void recycleBinScaleOutAnimation() {
        if (mRecycleBinFocusBg != null) {
            if (bgScaleAnimation != null) {
                bgScaleAnimation.cancel();
            }

            bgScaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mRecycleBinFocusBg
                    , PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.75f)
                    , PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.75f)
                    , PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f));

            bgScaleAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mRecycleBinFocusBg.setVisibility(View.GONE);
                    bgScaleAnimation = null;
                }
            });

            bgScaleAnimation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
            bgScaleAnimation.setDuration(233);
            bgScaleAnimation.start();
        }
    }

    private void setAngleDirectionForAnimation(DragEvent dragevent) {
        // A drag point in the left half of the bin sets direction 1, and one in the right half
        // sets -1.
        if (dragevent.getX() < (mRecycleBin.getWidth() / 2.0f)) {
            mRecycleBinDrawable.setAngleDirection(1.0f);
        } else {
            mRecycleBinDrawable.setAngleDirection(-1.0f);
        }
    }

    /**
     * Drag start and leaving the bin pass (true, false, false), movement over the bin passes
     * (true, true, false), and a drop passes (true, true, true).
     */
    private void setRecycleBinStates(boolean enabled, boolean selected, boolean activated) {
        mRecycleBinDrawable.setStateful(true);
        mRecycleBin.setEnabled(enabled);
        mRecycleBinText.setEnabled(enabled);
        mRecycleBin.setSelected(selected);
        mRecycleBin.setActivated(activated);
    }

    /**
     * Restores the label and icon from the bulge animation, and hides the bin and its focus
     * background at once.
     */
    private void removeRecycleBin() {
        mRecycleBinText.setAlpha(1.0f);
        mRecycleBinIcon.setTranslationY(0.0f);
        mRecycleBinFocusBg.setVisibility(View.GONE);
        mRecycleBin.setVisibility(View.GONE);
        mRecycleBinDrawable.setStateful(false);
    }

    /**
     * Returns every button whose current slot differs from its home, so a drop into the bin acts
     * on the grid in its home order. The dragged button and empty buttons jump back; filled
     * buttons animate back.
     */
    private void moveToOriginalPos() {
        int firstDragPos = -1;

        if (mDraggingView != null) {
            firstDragPos = mSelectedView.indexOfChild(mDraggingView);
        }

        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            BookmarkEdgeItemButton view = (BookmarkEdgeItemButton)mSelectedView.getChildAt(i);
            int curPos = view.getCurrentIndex();
            if (curPos == i) {
            } else {
                int xPos = (int)view.getTranslationX();
                int yPos = (int)view.getTranslationY();
                // A button shown away from home whose offset is already zero only needs its
                // current slot reset.
                if (xPos == 0 && yPos == 0) {
                } else {
                    if (view.isEmpty() == false && firstDragPos != i) {
                        runAnimation(view, ANIMATION_DURATION);
                    } else {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                }
                view.setCurrentIndex(i);
            }
        }
    }
}
