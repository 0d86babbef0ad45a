/*
 * Runs the settings screen where the user picks up to ten quick-access and bookmark entries.
 * Entries are queried on a background thread into a two-section map, which AvailableAdapter shows
 * as header rows and rows of three or four buttons. Tapping or dropping an entry stores it in
 * BookmarkEdgeDataManager at a free slot of a ten-slot grid and removes it from the list; tapping
 * a slot reverses that. Dragging a slot moves the others by translation only, and a message at
 * drag end re-adds the views in the shown order and saves it. Slots 0-4 form the left column,
 * which is shown only in two-column mode.
 */
package com.samsung.android.app.sbrowseredge.settings;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.altamirasoft.path_animation.PathLineAnimationView;
import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeDataManager;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.edgepanel.CocktailProvider;
import com.samsung.android.app.sbrowseredge.ui.EdgeItemView;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.HolographicOutlineHelper;
import com.samsung.android.app.sbrowseredge.util.SALogging;
import com.samsung.android.app.sbrowseredge.util.SALoggingConstants;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingsGridActivity extends Activity implements SALogging.ISALoggingDelegate {
    /**
     * Available entries keyed by Constants.QUICKACCESS and Constants.BOOKMARK, replaced on each
     * load by getAllBookmarks. init and UpdateFromSbrowser write it from a background thread, then
     * build a new AvailableAdapter around it on the UI thread.
     */
    Map<String, List<BookmarkEdgeItem>> items;
    private ListView mListView;
    private ProgressBar mProgressbar;
    private AvailableAdapter mAvailableAdapter;
    /**
     * Menu item that toggles the column count. It is set in onPrepareOptionsMenu, so it stays null
     * until the menu is first prepared; onResume checks it for null before setting its title.
     */
    private MenuItem mChanageColumn;

    /**
     * Gate for updateDB: the database rewrite runs only while this is true. updateDB and
     * moveAllEdgeItemToRightColumnDirectlyOnDB reset it to false.
     */
    private boolean mIsChanged;
    private boolean mIsColumnChange;
    /**
     * Either 1 or 2. With 1 the left-column slots 0-4 are hidden and the adapter shows four
     * buttons per row; with 2 all ten slots show and the adapter uses three. init and
     * onPrepareOptionsMenu load it from "pref" with default 1, and changeColumn and onPause write
     * it back.
     */
    private int mColumnNumber;
    private static String TAG = SettingsGridActivity.class.getSimpleName();

    private Handler mHandler;
    /**
     * Clip labels for drags started from a chosen slot. They record whether the slot was in the
     * left column (below 5) or the right.
     */
    private static final String FROM_LEFT_COLUMN = "from_left_column";
    private static final String FROM_RIGHT_COLUMN = "from_right_column";
    private static final int ANIMATION_DURATION = 200;

    /**
     * Message codes for UIHandler: a delayed slot swap while hovering, a delayed panel reopen
     * after back, and the end-of-drag commit.
     */
    private static final int MSG_DRAG_CHANGE_VIEW = 1;
    private static final int MSG_OPEN_COCKTAIL_PANEL = 2;
    private static final int MSG_DRAG_ENDED = 3;

    private ImageView mBottomLeftCorner;
    private ImageView mBottomRightCorner;
    private ImageView mTopLeftCorner;
    private ImageView mTopRightCorner;

    /**
     * Size of one grid slot in pixels. It is read from slot 5 when a slot drag starts, and
     * getTranslationValue uses it to turn slot differences into offsets.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Button being dragged. It is either a chosen slot (set by mLongClickListener) or an
     * available-list button whose IsAvailable is true (set by AvailableAdapter.onLongClick). Drop
     * and drag-end handling set it back to null.
     */
    private BookmarkEdgeSettingItemButton mDragView;
    /**
     * Ten-slot grid of chosen entries, where child index i is slot i: 0-4 are the left column and
     * 5-9 the right. During a drag the children keep their places; only translations and current
     * indices change until reorderByIndex re-adds them.
     */
    private GridLayout mSelectedView;
    private BookmarkEdgeSettingItemButton mEmptyButton;
    private HolographicOutlineHelper mDrawOutlineHelper;
    private EdgeSVGNoItemViewAnimationHelper mNoItemAnimationHelper;
    private LinearLayout mNoItemsLayout;

    /**
     * Row count of the available list, header rows included, recomputed on each
     * AvailableAdapter.getCount call.
     */
    private int totalCount;
    /**
     * Row indices of the first and last item rows of each available section, which getView uses to
     * pick rounded backgrounds. getCount and getView assign them from the section layout. Example:
     * 5 quick-access and 7 bookmark entries at 4 columns give QB_START 1, QB_END 2, BK_START 4 and
     * BK_END 5.
     */
    int QB_START = 0;
    int QB_END = 0;
    int BK_START = 0;
    int BK_END = 0;
    private float mFontScale;

    /**
     * Checked in dispatchMessage: a hover swap runs only while this reads zero.
     */
    private AtomicInteger animationEnd = new AtomicInteger(0);

    /**
     * Ten entries, one per slot, with null for an empty slot. init and refreshData rebuild it, and
     * each slot button is bound to the entry at its index.
     */
    private ArrayList<BookmarkEdgeItem> mSelectedBookmarkList;
    private ViewGroup mContainer;
    private ContentObserver mBookmarkObserver;

    private Configuration mLastConfiguration;
    private boolean mFromPanel = false;
    /**
     * Delays in milliseconds. The long one spaces the end-of-drag commit after the drag-ended
     * event. The reorder one is both the hover time before a swap and the slide duration.
     */
    private static final int SEND_UPDATE_MESSAGE_DELAY_SHORT = 50;
    private static final int SEND_UPDATE_MESSAGE_DELAY_LONG = 200;
    private static final int REORDER_UPDATE_DELAY = 200;
    /**
     * Set false when a chosen slot starts a drag, and set true once MSG_DRAG_ENDED has been
     * handled. It turns later end messages into no-ops, and it stops running slide animations from
     * writing translations after reorderByIndex has zeroed them.
     */
    private boolean mIsDragEnded;
    /**
     * True while the available list is loading; clicks, long presses and menu actions are ignored
     * meanwhile.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout;
        // The keyboard-cover layout is chosen the same way again in ensureLayout, so both choices
        // must stay in step.
        if (!Utils.isOnKeyboardCover(this)) {
            layout = R.layout.settings_grid_activity;
        } else {
            layout = R.layout.settings_grid_activity_mobile_keyboard;
        }

        setContentView(layout);
        // Registered here and removed in onDestroy. Each change to the bookmark or quick-access
        // data reloads the available list.
        registerBookmarkObserver();

        // Title and task label depend on this Utils check; the task colour is colorPrimary either
        // way.
        if (Utils.isReplaceSecBrandAsGalaxy()) {
            setTitle(R.string.settings_appbar_title_internet);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name_internet), null, getResources().getColor(R.color.colorPrimary));
            setTaskDescription(td);
        } else {
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, getResources().getColor(R.color.colorPrimary));
            setTaskDescription(td);
        }

        Log.i(TAG, "onCreate");

        Utils.checkIconThemeEnabled(getBaseContext());

        Intent intent = getIntent();
        if (intent != null) {
            // FromPanel marks a launch from the edge panel. Such launches get no up button, and on
            // back in portrait they reopen the panel.
            mFromPanel = intent.getBooleanExtra("FromPanel", false);
        }
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            if (mFromPanel) {
                getActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.settings_actionbar_background)));
        SALogging.initialize(getApplication());

        mDrawOutlineHelper = new HolographicOutlineHelper(this);
        mIsChanged = false;
        mIsColumnChange = false;
        // The handler holds the activity weakly, so delayed drag and panel messages do not keep a
        // finished activity in memory.
        mHandler = new UIHandler(this);
        mSelectedBookmarkList = new ArrayList<BookmarkEdgeItem>();

        // Keep the current configuration to detect density changes later
        mLastConfiguration = new Configuration(getResources().getConfiguration());

        // init must run after the fields above are set, because its UI-thread callback uses the
        // handler, the selection list and the helpers through refreshData.
        init();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // With false, an empty column is collapsed by changing only the stored count. When entries
        // sit in the left column alone, they are first rewritten into slots 5-9 of the data
        // manager, and the views are left as they are.
        checkColumnAutoDelete(false);

        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The count is stored after the collapse above, so the next start opens with the collapsed
        // layout.
        editor.putInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, mColumnNumber);
        editor.apply();
        // Saves the selection, then detaches the listener set in onResume so later changes no
        // longer refresh these views, then pushes the result to the panel.
        BookmarkEdgeDataManager.getInstance(getApplicationContext()).saveSelectedItem();
        BookmarkEdgeDataManager.getInstance(getApplicationContext()).setOnSelectedItemChangedListener(null);
        BookmarkEdgeDataManager.getInstance(getApplicationContext()).updatePanel();

        super.onPause();
    }

    @Override
    public String getScreenID() {
        // Screen id attached to every analytics event logged from this screen.
        return SALoggingConstants.SCREEN_INTERNET_EDGE_PANEL_SETTINGS;
    }

    /**
     * Called on the UI thread by UIHandler for every message it receives.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_DRAG_CHANGE_VIEW: { // change enter view and drag view
                // The message object is the slot that the dragged button has hovered over for
                // REORDER_UPDATE_DELAY ms without leaving.
                BookmarkEdgeSettingItemButton enterView = (BookmarkEdgeSettingItemButton) msg.obj;

                if (null != mDragView) {
                    if (animationEnd.get() == 0) {
                        animateViewMove(mDragView, enterView);
                    }
                }
                break;
            }

            case MSG_OPEN_COCKTAIL_PANEL: {
                openCocktailPanel();
                break;
            }

            case MSG_DRAG_ENDED: {
                // A drag end reaches every slot's listener, and each one posts this message; the
                // flag turns every message after the first into a no-op. The commit runs in a
                // fixed order: children are re-added in logical slot order, the data manager is
                // rewritten from those views, and then the database is rewritten if mIsChanged is
                // set.
                if(!mIsDragEnded) {
                    reorderByIndex();
                    udpateDataManagerByView();
                    updateDB();
                }
                mIsDragEnded = true;
                break;
            }
        }
    }

    /**
     * Rewrites both the data manager and the database from the grid's child order, one row per
     * non-empty slot at its child index. Empty slots leave gaps, so stored positions stay slot
     * numbers instead of being compacted.
     */
    private void updateDB() {
        if (mIsChanged) {
            BookmarkEdgeDataManager.getInstance(getBaseContext()).deleteSelectedItems(true);
            DatabaseHelper.getInstance(this).clearItem();
            for (int i = 0; i < mSelectedView.getChildCount(); i++) {
                BookmarkEdgeSettingItemButton childView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
                BookmarkEdgeItem item = childView.getItem();
                if (item != null) {
                    BookmarkEdgeDataManager.getInstance(getBaseContext()).addSelectedItem(i, item);
                    DatabaseHelper.getInstance(this).updateItemFromPanel(i, item);
                }
            }
            mIsChanged = false;
        }
    }

    /**
     * Turns a move from slot startPos to slot endPos into a pixel offset, with one slot per row in
     * each column. A column change shifts by one item width and subtracts or adds 5 to the row
     * difference. Example: slot 8 to slot 1 gives x = -mItemWidth and y = (1 - 8 + 5) *
     * mItemHeight, two rows up. Equal positions match no branch and give (0, 0).
     */
    private PointF getTranslationValue(int startPos, int endPos) {
        PointF pos = new PointF();
        if (startPos < 5 && endPos >= 5) {
            pos.x = mItemWidth;
            pos.y = (endPos - startPos - 5) * mItemHeight;
        } else if (startPos >= 5 && endPos < 5) {
            pos.x = -1 * mItemWidth;
            pos.y = (endPos - startPos + 5) * mItemHeight;
        } else if (startPos > endPos) { //(startPos >= 5  && endPos >= 5) is same with (startPos > endPos)
            pos.x = 0;
            pos.y = (endPos - startPos) * mItemHeight;
        } else if (startPos < endPos) { //(startPos < 5  && endPos < 5) is same with (startPos < endPos)
            pos.x = 0;
            pos.y = (endPos - startPos) * mItemHeight;
        }
        return pos;
    }

    /*
    iterating throgh each items
    condition 1 : If CurrentiIndex is not equal to NextIndex
    condition 2 : NextIndex == -1 (iterating is Current Index, if Current index is currently animating)
    condition 3 : Calculate Translate the each child view and set the child currentIndex to NextIndex
     */
    private void animateViewMove(BookmarkEdgeSettingItemButton dragView, final BookmarkEdgeSettingItemButton enterView) {
        // firstDragPos is the dragged button's child index, which stays fixed during a drag.
        // dragPos and enterPos are logical slots (current indices) that earlier swaps in the same
        // drag may have changed. All offsets below are measured from child positions.
        int firstDragPos = mSelectedView.indexOfChild(dragView);
        int dragPos = dragView.getCurrentIndex();
        int enterPos = enterView.getCurrentIndex();
        Log.i(TAG, "animateViewMove dragPos = " + firstDragPos + " enterPos = " + enterPos);
        // Hovering over the slot the dragged button already occupies changes nothing.
        if (dragPos == enterPos) {
            return;
        }

        // Every button starts as unmoved (-1). Only buttons given a next index below are offset;
        // the rest slide back to their own child position.
        initNextPos();

        // An empty target simply trades places with the dragged button. A target in the other
        // column trades places too, so no third slot moves.
        if (enterView.isEmpty()) {
            if (firstDragPos != enterPos) {
                enterView.setNextIndex(firstDragPos);
            }
            dragView.setNextIndex(enterPos);
        } else {
            if (firstDragPos < 5 && enterPos >= 5) {
                enterView.setNextIndex(firstDragPos);
                dragView.setNextIndex(enterPos);
            } else if (firstDragPos >= 5 && enterPos < 5) {
                enterView.setNextIndex(firstDragPos);
                dragView.setNextIndex(enterPos);
            } else if (enterPos < firstDragPos) {
                for (int scanPos = enterPos; scanPos < firstDragPos; scanPos++) {
                    BookmarkEdgeSettingItemButton view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(scanPos);
                    view.setNextIndex(scanPos + 1);
                    if (view.isEmpty()) {
                        view.setNextIndex(firstDragPos);
                        break;
                    }
                    BookmarkEdgeSettingItemButton nextView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(scanPos + 1);
                    if (nextView.isEmpty()) {
                        nextView.setNextIndex(firstDragPos);
                        break;
                    }
                }
                dragView.setNextIndex(enterPos);

            } else if (enterPos > firstDragPos) {
                for (int scanPos = enterPos; scanPos > firstDragPos; scanPos--) {
                    BookmarkEdgeSettingItemButton view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(scanPos);
                    view.setNextIndex(scanPos - 1);
                    if (view.isEmpty()) {
                        view.setNextIndex(firstDragPos);
                        break;
                    }
                    BookmarkEdgeSettingItemButton nextView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(scanPos - 1);
                    if (nextView.isEmpty()) {
                        nextView.setNextIndex(firstDragPos);
                        break;
                    }
                }
                dragView.setNextIndex(enterPos);
            }
        }

        // Applies the plan by offsetting each button from its own child position to its next slot.
        // Empty buttons and the dragged button are placed at once; the others slide over
        // REORDER_UPDATE_DELAY ms. A button whose current index already equals its target is not
        // touched again.
        for (int scanPos = 0; scanPos < mSelectedView.getChildCount(); scanPos++) {
            BookmarkEdgeSettingItemButton view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(scanPos);
            int nextPos = view.getNextIndex();
            int curPos = view.getCurrentIndex();
            if (nextPos != -1) {
                PointF point = getTranslationValue(scanPos, nextPos);
                if (curPos != nextPos) {
                    if (view.isEmpty() || scanPos == firstDragPos) {
                        view.setTranslationX(point.x);
                        view.setTranslationY(point.y);
                    } else {
                        runAnimation(view, point, REORDER_UPDATE_DELAY);
                    }
                    view.setCurrentIndex(nextPos);
                }
            } else {
                //checking the already translated value is zero, else running the animation to set the translation value to zero
                int xPos = (int) view.getTranslationX();
                int yPos = (int) view.getTranslationY();
                if (xPos != 0 || yPos != 0) {
                    if (!view.isEmpty()) {
                        runAnimation(view, REORDER_UPDATE_DELAY);
                    } else {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                }
                // A button not involved in this swap returns to its own slot, so its current index
                // becomes its child index again.
                view.setCurrentIndex(scanPos);
            }
        }
        // Records the dragged button's new logical slot, so the next hover is compared against it.
        dragView.setCurrentIndex(enterPos);
    }

    /**
     * Marks every slot as not scheduled to move; animateViewMove calls this before planning each
     * hover.
     */
    private void initNextPos() {
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View childView = mSelectedView.getChildAt(i);
            if (childView instanceof EdgeItemView) {
                ((EdgeItemView) childView).setNextIndex(-1);
            }
        }
    }

    /**
     * Sets each button's logical slot to its child index. It runs when a chosen slot starts a
     * drag, so the swap logic begins from the real layout.
     */
    private void initCurPos() {
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View childView = mSelectedView.getChildAt(i);
            if (childView instanceof EdgeItemView) {
                EdgeItemView view = (EdgeItemView) childView;
                view.setCurrentIndex(i);
            }
        }
    }

    /**
     * Commits a drag by detaching every slot view, sorting them by logical slot and re-adding
     * them, so child order matches what the user saw. The translations that showed that order are
     * cleared. Delete-button tags are renumbered to the new index, because the click handler reads
     * the slot from that tag. Views with equal indices keep their relative order, because
     * Collections.sort is stable.
     */
    private void reorderByIndex() {
        ArrayList<EdgeItemView> list = new ArrayList<EdgeItemView>();
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            EdgeItemView childView = (EdgeItemView) mSelectedView.getChildAt(i);
            list.add(childView);
        }
        mSelectedView.removeAllViews();

        Collections.sort(list, new Comparator<EdgeItemView>() {
            @Override
            public int compare(EdgeItemView view1, EdgeItemView view2) {
                int pos1 = view1.getCurrentIndex();
                int pos2 = view2.getCurrentIndex();
                if (pos1 < pos2) {
                    return -1;
                } else if (pos1 > pos2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < list.size(); i++) {
            View childView = list.get(i);
            View deleteView = childView.findViewById(R.id.delete);
            if (null != deleteView) {
                deleteView.setTag(i);
            }
            childView.setTranslationX(0);
            childView.setTranslationY(0);
            mSelectedView.addView(childView);
        }
    }

    /**
     * Slides a button from no offset to the given point over time ms, scaling the point by a
     * fraction animated from 0 to 1 on a custom curve. Updates stop once the drag has ended, so a
     * slide that outlives the drag cannot undo the zeroed translations set by reorderByIndex.
     */
    private void runAnimation(final BookmarkEdgeSettingItemButton startView, PointF point, int time) {
        PropertyValuesHolder widthPropertyHolder = PropertyValuesHolder.ofFloat("current", 0, 1);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(widthPropertyHolder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mIsDragEnded) {
                    float current = (float) animation.getAnimatedValue("current");
                    startView.setTranslationX(point.x * current);
                    startView.setTranslationY(point.y * current);
                }
            }
        });
        animator.setDuration(time);
        animator.setInterpolator(new PathInterpolator(0.33f, 0, 0.4f, 0.1f));
        animator.start();
    }

    /**
     * Reverse slide: captures the button's present translation and scales it from 1 down to 0,
     * returning the button to its own child position. The same end-of-drag guard applies.
     */
    private void runAnimation(final BookmarkEdgeSettingItemButton startView, int time) {
        PropertyValuesHolder widthPropertyHolder = PropertyValuesHolder.ofFloat("current", 1, 0);
        final PointF point = new PointF();
        point.x = startView.getTranslationX();
        point.y = startView.getTranslationY();
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(widthPropertyHolder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mIsDragEnded) {
                    float current = (float) animation.getAnimatedValue("current");
                    startView.setTranslationX(point.x * current);
                    startView.setTranslationY(point.y * current);
                }
            }
        });
        animator.setDuration(time);
        animator.setInterpolator(new PathInterpolator(0.33f, 0, 0.4f, 0.1f));
        animator.start();
    }

    /**
     * Loads the stored column count, binds the views and starts the available-list load on a new
     * thread, so provider queries run off the UI thread. The ten slot buttons are wired below
     * while that load is still running.
     */
    private void init() {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        mColumnNumber = pref.getInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, 1);

        mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressbar.setVisibility(View.VISIBLE);  // Start progress
        mNoItemsLayout = (LinearLayout) findViewById(R.id.settings_no_items_container);
        mContainer = (ViewGroup) findViewById(R.id.settings_container);
        mBottomLeftCorner = (ImageView) findViewById(R.id.bottom_left_corner);
        mBottomRightCorner = (ImageView) findViewById(R.id.bottom_right_corner);
        mTopLeftCorner = (ImageView) findViewById(R.id.top_left_corner);
        mTopRightCorner = (ImageView) findViewById(R.id.top_right_corner);
        setRoundedCorners();

        mListView = (ListView) findViewById(R.id.settings_list_view);

        final boolean isExistSBrowser = Utils.isEnabledSBrowser(this);
        // Set before the thread starts, so input is ignored until the load's UI-thread step clears
        // the flag.
        mIsLoading = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without the browser there is nothing to list, so a download prompt is shown
                // instead. All three ways of closing the prompt finish the activity.
                if (!isExistSBrowser) {
                    Log.d(TAG, "SBrowser is not installed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsLoading = false;
                            mProgressbar.setVisibility(View.GONE);
                            String title = getResources().getString(R.string.settings_alert_dialog_title);
                            String downLoadInternetMeassage = getResources().getString(R.string.download_internet_message);
                            if (Utils.isReplaceSecBrandAsGalaxy()) {
                                title = getResources().getString(R.string.settings_alert_dialog_title_internet);
                                downLoadInternetMeassage = getResources().getString(R.string.download_internet_message_japan);
                            }
                            new AlertDialog.Builder(SettingsGridActivity.this)
                                    .setTitle(title)
                                    .setMessage(downLoadInternetMeassage)
                                    .setPositiveButton(getResources().getString(R.string.settings_download), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SALogging.sendEventLog(getScreenID(), SALoggingConstants.EVENT_DOWNLOAD);
                                            // Finishes first, then calls Utils.callGalaxyApps from
                                            // a posted runnable, so the call runs after this click
                                            // handler returns.
                                            finish();
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utils.callGalaxyApps(SettingsGridActivity.this);
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.settings_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SALogging.sendEventLog(getScreenID(), SALoggingConstants.EVENT_CANCEL);
                                            finish();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {

                    // Runs on the background thread and posts the UI work. init itself runs on the
                    // UI thread, so the posted block cannot start before init returns;
                    // mSelectedView and the slot wiring below are therefore in place when
                    // refreshData runs.
                    items = getAllBookmarks();
                    if (null == items) {
                        mIsLoading = false;
                        mProgressbar.setVisibility(View.GONE);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAvailableAdapter = new AvailableAdapter(getBaseContext(), items);
                                // A single column leaves room for four buttons per list row; two
                                // columns leave room for three.
                                if (mColumnNumber == 1) {
                                    mAvailableAdapter.setNumColumns(4);
                                } else {
                                    mAvailableAdapter.setNumColumns(3);
                                }

                                mListView.setAdapter(mAvailableAdapter);
                                mAvailableAdapter.notifyDataSetChanged();
                                // refreshData also removes already-chosen entries from the new
                                // adapter's lists, so they are not offered twice.
                                refreshData();
                                mProgressbar.setVisibility(View.GONE);
                                mIsLoading = false;
                                ShowNoItemsLayoutIfNeeded();
                                // updateLayout switches to two columns here if single-column mode
                                // finds the right column full.
                                updateLayout();
                            }
                        });
                    }
                }
            }
        });
        thread.start();

        // From P on, the call takes an extra argument that follows night mode: 1 when night mode
        // is on and 0 otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (isNight) {
                Utils.callSemMember(mListView, "semSetGoToTopEnabled", true, 1);
            } else {
                Utils.callSemMember(mListView, "semSetGoToTopEnabled", true, 0);
            }
        } else {
            Utils.callSemMember(mListView, "semSetGoToTopEnabled", true);
        }
        mSelectedView = (GridLayout) findViewById(R.id.selected_list);
        // Starts with ten empty slots; refreshData fills them from the data manager once the load
        // finishes.
        mSelectedBookmarkList.clear();
        for (int i = 0; i < 10; i++) {
            mSelectedBookmarkList.add(null);
        }

        // Each slot's tag and its delete button's tag hold the child index, which the click
        // handler reads as the slot number.
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View childView = mSelectedView.getChildAt(i);
            if (childView instanceof BookmarkEdgeSettingItemButton) {
                BookmarkEdgeSettingItemButton itemBtn = ((BookmarkEdgeSettingItemButton) childView);
                itemBtn.setTag(i);
                itemBtn.setOnClickListener(mClickListener);
                FrameLayout deleteView = (FrameLayout) itemBtn.findViewById(R.id.delete);
                if (deleteView != null) {
                    deleteView.setOnClickListener(mClickListener);
                    deleteView.setTag(i);
                    Utils.callSemMember(deleteView, "semSetHoverPopupType", 1);
                    deleteView.setContentDescription(getResources().getString(R.string.settings_delete));
                }
                itemBtn.setOnDragListener(mDragListener);
                itemBtn.setOnLongClickListener(mLongClickListener);
                itemBtn.setBookmarkEdgeSettingItemButton(mSelectedBookmarkList.get(i));
            }
        }

        mNoItemAnimationHelper = new EdgeSVGNoItemViewAnimationHelper(this);
    }

    /**
     * Brings the four corner images above their siblings and tints them with the action-bar
     * background colour. Nothing happens unless the inflated layout contains all four images.
     */
    private void setRoundedCorners() {
        if (null != mBottomLeftCorner && null != mBottomRightCorner
                && null != mTopLeftCorner && null != mTopRightCorner) {
            mBottomLeftCorner.bringToFront();
            mBottomLeftCorner.invalidate();

            mBottomRightCorner.bringToFront();
            mBottomRightCorner.invalidate();

            mTopLeftCorner.bringToFront();
            mTopLeftCorner.invalidate();

            mTopRightCorner.bringToFront();
            mTopRightCorner.invalidate();

            final int topColor = ContextCompat.getColor(getApplicationContext(), R.color.settings_actionbar_background);
            mBottomLeftCorner.setColorFilter(topColor, PorterDuff.Mode.SRC_IN);
            mBottomRightCorner.setColorFilter(topColor, PorterDuff.Mode.SRC_IN);
            mTopLeftCorner.setColorFilter(topColor, PorterDuff.Mode.SRC_IN);
            mTopRightCorner.setColorFilter(topColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Drag listener shared by all ten chosen slots, handling both kinds of drag. For a drag from a
     * chosen slot (mDragView not available) it schedules swaps on hover; for a drag from the
     * available list it adds the entry on drop. It returns true in all cases but one, so each slot
     * keeps receiving the drag's later events.
     */
    View.OnDragListener mDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED: {
                    // Only slot drags reorder. The swap is posted with REORDER_UPDATE_DELAY so
                    // that briefly passing over a slot does not trigger it, and leaving the slot
                    // cancels it below.
                    if (null != mDragView && !mDragView.IsAvailable()) {
                        Message message = mHandler.obtainMessage(MSG_DRAG_CHANGE_VIEW);
                        message.obj = view;
                        mHandler.sendMessageDelayed(message, REORDER_UPDATE_DELAY);
                    }
                }
                break;
                case DragEvent.ACTION_DRAG_EXITED: {
                    if (mHandler.hasMessages(MSG_DRAG_CHANGE_VIEW)) {
                        mHandler.removeMessages(MSG_DRAG_CHANGE_VIEW);
                    }
                }
                break;
                case DragEvent.ACTION_DROP: {
                    if (view instanceof BookmarkEdgeSettingItemButton) {
                        BookmarkEdgeSettingItemButton enterView = (BookmarkEdgeSettingItemButton) view;
                        if (mDragView != null) {
                            // A drop from the available list only fills an empty slot. Dropping on
                            // a taken slot adds nothing, and shows the maximum-count toast only
                            // when no slot is free at all.
                            if (mDragView.IsAvailable()) {
                                int pos = mSelectedView.indexOfChild(view);
                                BookmarkEdgeItem item = enterView.getItem();
                                if (item == null) {
                                    setBookmarkToSelectionList(mDragView, pos);
                                    // In single-column mode, a drop that fills the right column
                                    // opens the left one.
                                    if (mColumnNumber == 1 && isRightColumnFull()) {
                                        changeColumn(true);
                                    }
                                    SALogging.sendEventLog(getScreenID(), SALoggingConstants.EVENT_PANEL_SETTINGS_ADD, pos);
                                } else {
                                    // check full
                                    int emptyPos = getEmptyPos();
                                    if (emptyPos == -1) {
                                        showMaximumToast();
                                    }
                                }
                            }
                            // Restores the dragged button's look and clears the drag state,
                            // whichever branch ran.
                            mDragView.setAlpha(1.0f);
                            mDragView.setDragStatus(false);
                            mDragView = null;
                        } else {
                            return false;
                        }
                    }
                }
                break;

                case DragEvent.ACTION_DRAG_ENDED: {
                    if (mDragView != null) {
                        mDragView.setAlpha(1.0f);
                        mDragView.setDragStatus(false);
                    }
                    mDragView = null;
                    // Every slot receives this event, so several commit messages are posted;
                    // dispatchMessage's mIsDragEnded check turns all but the first into no-ops.
                    // The delay equals the slide duration used while hovering.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DRAG_ENDED), SEND_UPDATE_MESSAGE_DELAY_LONG);
                    break;
                }

            }
            return true;
        }
    };


    /**
     * Shows the available list when the adapter reports at least one row; otherwise hides the list
     * and plays the empty-state animation. A null adapter counts as empty.
     */
    private void ShowNoItemsLayoutIfNeeded() {
        if ((null != mAvailableAdapter && mAvailableAdapter.getCount() > 0)) {
            mListView.setVisibility(View.VISIBLE);
            mNoItemsLayout.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            if (mNoItemAnimationHelper != null) {
                mNoItemAnimationHelper.startNoItemsAnimation(
                        (PathLineAnimationView) findViewById(R.id.no_items_icon),
                        (TextView) findViewById(R.id.settings_no_shortcuts),
                        (TextView) findViewById(R.id.settings_no_shortcuts_detail));
            }
            mNoItemsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries quick-access entries and then bookmarks through SettingsGridController and keeps
     * them in a LinkedHashMap in that order. AvailableAdapter relies on quick access coming first
     * when it sets QB_END. init and UpdateFromSbrowser call this off the UI thread; checkIfDeleted
     * and updateDBPosition call it on the UI thread.
     */
    private Map<String, List<BookmarkEdgeItem>> getAllBookmarks() {
        Map<String, List<BookmarkEdgeItem>> values = new LinkedHashMap<String, List<BookmarkEdgeItem>>();

        SettingsGridController controller = new SettingsGridController();
        values.put(Constants.QUICKACCESS, controller.getQuickAccess());
        values.put(Constants.BOOKMARK, controller.getBookmarks());
        return values;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_grid_menu, menu);
        return true;
    }

    /**
     * Reloads mColumnNumber from the stored value, which changeColumn and onPause keep current.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        mColumnNumber = pref.getInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, 1);
        mChanageColumn = menu.findItem(R.id.change_column);

        if (mColumnNumber == 1) {
            mChanageColumn.setTitle(R.string.settings_add_column);
        } else if (mColumnNumber == 2) {
            mChanageColumn.setTitle(R.string.settings_remove);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored while the list loads or while mIsColumnChange is set.
        if (mIsColumnChange || mIsLoading) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
            finish();
            break;

            // Toggles between one and two columns. A switch to one column is turned back by
            // updateLayout if the right column is full.
            case R.id.change_column:
                changeColumn(true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * True when none of slots 0-4 holds an entry. It checks each slot's item rather than isEmpty.
     */
    private boolean isLeftColumnEmpty() {
        for (int i = 0; i < 5; i++) {
            BookmarkEdgeSettingItemButton childView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            BookmarkEdgeItem item = childView.getItem();
            if (item != null) {
                return false;
            }
        }

        return true;
    }

    private boolean isRightColumnEmpty() {
        for (int i = 5; i < 10; i++) {
            BookmarkEdgeSettingItemButton childView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            BookmarkEdgeItem item = childView.getItem();
            if (item != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when every slot from 5 to 9 is occupied according to the button's isEmpty. This is what
     * opens the left column in single-column mode.
     */
    private boolean isRightColumnFull() {
        for (int i = 5; i < 10; i++) {
            BookmarkEdgeSettingItemButton view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            if (view.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Toggles between one and two columns. With bUpdateUI false only the count changes; the views,
     * the adapter and the menu title stay as they are. The new count is stored at once.
     */
    private void changeColumn(boolean bUpdateUI) {
        // The steps run in a different order in each branch. Going to two columns, the count
        // changes first, so updateLayout sees 2. Going to one, the left column is hidden and
        // updateLayout runs while the count is still 2, and only then does the count become 1.
        if (mColumnNumber == 1) {
            mColumnNumber = 2;

            if (bUpdateUI) {
                addSelectedColumn();
                updateLayout();

                if (mChanageColumn != null) {
                    mChanageColumn.setTitle(R.string.settings_remove);
                }
            }
        } else if (mColumnNumber == 2) {
            if (bUpdateUI) {
                removeSelectedColumn();
                updateLayout();

                mChanageColumn.setTitle(R.string.settings_add_column);
            }
            mColumnNumber = 1;
        }
        // Stored at once rather than waiting for onPause, so onPrepareOptionsMenu, which reads the
        // preference, sees the new count.
        SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, mColumnNumber);
        editor.apply();

        // This second updateLayout runs with the final count. In single-column mode with a full
        // right column, it switches straight back to two columns.
        if (bUpdateUI) {
            mAvailableAdapter.notifyDataSetChanged();
            updateLayout();
        }
    }

    /**
     * Sets the container to the settings_grid_width_min dimension, shows slots 0-4 and sets the
     * adapter to three buttons per row. The adapter is not notified here; changeColumn notifies it
     * afterwards.
     */
    private void addSelectedColumn() {
        if (mContainer != null) {
            ViewGroup.LayoutParams listParams = mContainer.getLayoutParams();
            int width = getResources().getDimensionPixelOffset(R.dimen.settings_grid_width_min);
            listParams.width = width;
            mContainer.setLayoutParams(listParams);

            GridLayout listLayout = (GridLayout) findViewById(R.id.selected_list);
            for (int i = 0; i < listLayout.getChildCount(); i++) {
                if (i < 5) {
                    listLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }

        if (mAvailableAdapter != null) {
            mAvailableAdapter.setNumColumns(3);
        }
    }

    /**
     * Inverse of addSelectedColumn: uses the settings_grid_width dimension, hides slots 0-4 with
     * GONE so they take no space, and sets four buttons per row.
     */
    private void removeSelectedColumn() {
        if (mContainer != null) {
            ViewGroup.LayoutParams listParams = mContainer.getLayoutParams();
            int width = getResources().getDimensionPixelOffset(R.dimen.settings_grid_width);
            listParams.width = width;
            mContainer.setLayoutParams(listParams);

            GridLayout listLayout = (GridLayout) findViewById(R.id.selected_list);

            for (int i = 0; i < listLayout.getChildCount(); i++) {
                if (i < 5) {
                    listLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        if (mAvailableAdapter != null) {
            mAvailableAdapter.setNumColumns(4);
        }
    }

    /**
     * Makes the container width and left-column visibility match mColumnNumber. Single-column mode
     * is kept only while the right column has a free slot. If slots 5-9 are all taken, this calls
     * changeColumn(true), which returns here once with the count at 2, and then shows the left
     * column itself. Example: one column with entries in all of slots 5-9 opens with two columns.
     */
    private void updateLayout() {
        ViewGroup.LayoutParams listParams = mContainer.getLayoutParams();
        int width;
        if (mColumnNumber == 1) {
            if (isRightColumnFull()) {
                changeColumn(true);
                for (int i = 0; i < 5; i++) {
                    View childView = mSelectedView.getChildAt(i);
                    childView.setVisibility(View.VISIBLE);
                }
                width = getResources().getDimensionPixelOffset(R.dimen.settings_grid_width_min);
                listParams.width = width;
            } else {
                for (int i = 0; i < 5; i++) {
                    View childView = mSelectedView.getChildAt(i);
                    childView.setVisibility(View.GONE);
                }

                width = getResources().getDimensionPixelOffset(R.dimen.settings_grid_width);
                listParams.width = width;
            }
        } else if (mColumnNumber == 2) {
            for (int i = 0; i < 5; i++) {
                View childView = mSelectedView.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
            }

            width = getResources().getDimensionPixelOffset(R.dimen.settings_grid_width_min);
            listParams.width = width;
        }

        mContainer.setLayoutParams(listParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuild the layout when the display density changes
        if (mLastConfiguration != null) {
            // Each change is compared with the previous configuration, which is then replaced by
            // this one. Only a density change rebuilds the screen: the current order is written
            // out first, then the layout is inflated again.
            int diff = mLastConfiguration.diff(newConfig);
            mLastConfiguration = new Configuration(newConfig);

            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                updateDB();
                ensureLayout();
            }
        }
    }

    /**
     * Re-inflates the content and rebinds every view field while keeping the existing adapter.
     * refreshData rewires the new slot buttons with tags and listeners, and updateLayout reapplies
     * the column state.
     */
    private void ensureLayout() {
        Log.i(TAG, "ensureLayout");
        int layout;
        if (!Utils.isOnKeyboardCover(this)) {
            layout = R.layout.settings_grid_activity;
        } else {
            layout = R.layout.settings_grid_activity_mobile_keyboard;
        }
        setContentView(layout);
        {
            mListView = (ListView) findViewById(R.id.settings_list_view);
            mListView.setAdapter(mAvailableAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                if (isNight) {
                    Utils.callSemMember(mListView, "semSetGoToTopEnabled", true, 1);
                } else {
                    Utils.callSemMember(mListView, "semSetGoToTopEnabled", true, 0);
                }
            } else {
                Utils.callSemMember(mListView, "semSetGoToTopEnabled", true);
            }

            mNoItemsLayout = (LinearLayout) findViewById(R.id.settings_no_items_container);
            mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
            mContainer = (ViewGroup) findViewById(R.id.settings_container);
            mSelectedView = (GridLayout) findViewById(R.id.selected_list);
            mBottomLeftCorner = (ImageView) findViewById(R.id.bottom_left_corner);
            mBottomRightCorner = (ImageView) findViewById(R.id.bottom_right_corner);
            mTopLeftCorner = (ImageView) findViewById(R.id.top_left_corner);
            mTopRightCorner = (ImageView) findViewById(R.id.top_right_corner);
            setRoundedCorners();
            refreshData();
            updateLayout();
        }
        ShowNoItemsLayoutIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Listener that reloads the slots whenever the data manager reports a change; onPause
        // removes it.
        mIsColumnChange = false;

        BookmarkEdgeDataManager.getInstance(getApplicationContext()).setOnSelectedItemChangedListener(new BookmarkEdgeDataManager.OnSelectedItemChangedListener() {
            @Override
            public void onItemChangedLocked() {
                refreshData();
            }
        });


        // In single-column mode the left column stays hidden unless the right one is full; in that
        // case updateLayout below switches to two columns.
        if (mColumnNumber == 1) {
            if (!isRightColumnFull()) {
                removeSelectedColumn();
            }
            if (mChanageColumn != null) {
                mChanageColumn.setTitle(R.string.settings_add_column);
            }
        } else {
            addSelectedColumn();
        }

        updateLayout();
        // Drops the in-memory selection and reloads it from storage.
        BookmarkEdgeDataManager.getInstance(getApplicationContext()).deleteSelectedItems(false);
        BookmarkEdgeDataManager.getInstance(getApplicationContext()).loadSelectedItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Configuration config = getResources().getConfiguration();
        boolean bLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // For a launch from the panel in portrait, the panel is reopened 100 ms later through the
        // handler. onDestroy runs the reopen at once if the message is still pending.
        if (mFromPanel && !bLandscape) {
            mHandler.sendEmptyMessageDelayed(MSG_OPEN_COCKTAIL_PANEL, 100);
        }

        // Collapses empty columns in data only, as onPause does.
        checkColumnAutoDelete(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unRegisterBookmarkObserver();

        Configuration config = getResources().getConfiguration();
        boolean bLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mFromPanel && !bLandscape) {
            // If the delayed reopen has not run yet, it is removed from the queue and run now
            // instead of being left for a destroyed activity.
            if (mHandler.hasMessages(MSG_OPEN_COCKTAIL_PANEL)) {
                mHandler.removeMessages(MSG_OPEN_COCKTAIL_PANEL);
                openCocktailPanel();
            }
        }

        // Releases the empty-state animation helper and clears the field, so the release happens
        // only once.
        if (null != mNoItemAnimationHelper) {
            mNoItemAnimationHelper.release();
            mNoItemAnimationHelper = null;
        }
    }

    /**
     * Sends an update with an open-panel extra to every panel instance registered for
     * CocktailProvider. When the database holds no entries, the update also carries a help view.
     * That view's text size is the base size scaled by the display's scaledDensity, then limited
     * by Utils.limitTextSize for the current font scale.
     */
    private void openCocktailPanel() {
        SlookCocktailManager mgr = SlookCocktailManager.getInstance(getBaseContext());
        int[] cocktailIds = mgr.getCocktailIds(new ComponentName(this, CocktailProvider.class));

        SlookCocktailManager.CocktailInfo info;
        Bundle data = new Bundle();
        data.putString(Constants.ACTION_EXTRA_BOOKMARK_KEY, Constants.ACITON_EXTRA_OPEN_PANEL);
        DatabaseHelper dataHelper = DatabaseHelper.getInstance(getApplicationContext());
        if (dataHelper.getCount() > 0) {
            info = new SlookCocktailManager.CocktailInfo.Builder(data).build();
        } else {
            RemoteViews helpView = new RemoteViews(getPackageName(), R.layout.cocktail_help_layout);
            float currentSizeInPixel = Utils.helpDesTextSize * getResources().getDisplayMetrics().scaledDensity;
            float textSize = Utils.limitTextSize(currentSizeInPixel, getResources().getConfiguration().fontScale);
            helpView.setTextViewTextSize(R.id.help_desc_body1, TypedValue.COMPLEX_UNIT_PX, textSize);
            info = new SlookCocktailManager.CocktailInfo.Builder(data).setHelpView(helpView).build();
        }

        for (int cocktailId : cocktailIds) {
            SlookCocktailManager.getInstance(this).updateCocktail(cocktailId, info);
        }
    }

    /**
     * Rebuilds the ten-slot list from the data manager's sparse array, whose keys are slot numbers
     * and must lie in 0-9. Each chosen entry is removed from the available adapter, and every slot
     * button is rebound with its tag, listeners and entry. Example: keys 5 and 9 fill those two
     * slots and leave the other eight null.
     */
    private void refreshData() {
        mSelectedBookmarkList.clear();
        for (int i = 0; i < 10; i++) {
            mSelectedBookmarkList.add(null);
        }
        SparseArray<BookmarkEdgeItem> selectedList = BookmarkEdgeDataManager.getInstance(this).getSelectedItems();
        for (int i = 0; i < selectedList.size(); i++) {
            int pos = selectedList.keyAt(i);
            BookmarkEdgeItem item = selectedList.get(pos);
            mSelectedBookmarkList.set(pos, item);
            if (mAvailableAdapter != null) {
                mAvailableAdapter.removeSelectedItem(item);
            }
        }

        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View childView = mSelectedView.getChildAt(i);
            if (childView instanceof BookmarkEdgeSettingItemButton) {
                BookmarkEdgeSettingItemButton itemBtn = ((BookmarkEdgeSettingItemButton) childView);
                itemBtn.setTag(i);
                itemBtn.setOnClickListener(mClickListener);
                FrameLayout deleteView = (FrameLayout) itemBtn.findViewById(R.id.delete);
                // Unlike init, this assumes every slot button has a delete view.
                deleteView.setTag(i);
                deleteView.setOnClickListener(mClickListener);
                itemBtn.setOnDragListener(mDragListener);
                itemBtn.setOnLongClickListener(mLongClickListener);
                itemBtn.setBookmarkEdgeSettingItemButton(mSelectedBookmarkList.get(i));
            }
        }
    }

    /**
     * Starts a reorder drag from a chosen slot; an empty slot still becomes mDragView but starts
     * no drag. The clip data carries the source column as its label and the slot number as a
     * second item. Logical slots are reset to child indices, and the item size is read from slot
     * 5, which is in the right column and laid out in both modes.
     */
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view instanceof BookmarkEdgeSettingItemButton) {
                BookmarkEdgeSettingItemButton dragView = (BookmarkEdgeSettingItemButton) view;
                int pos = (int) dragView.getTag();
                mDragView = dragView;
                BookmarkEdgeItem item = dragView.getItem();
                if (item != null) {
                    ClipData data;
                    if (pos < 5) {
                        data = ClipData.newPlainText(FROM_LEFT_COLUMN, getApplicationContext().getPackageName());
                    } else {
                        data = ClipData.newPlainText(FROM_RIGHT_COLUMN, getApplicationContext().getPackageName());
                    }

                    ClipData.Item posItem = new ClipData.Item(String.valueOf(pos));
                    data.addItem(posItem);
                    view.startDragAndDrop(data, new View.DragShadowBuilder(view), null, 1048576);
                    mDragView.setDrawOutlineHelper(mDrawOutlineHelper);
                    mDragView.setDragStatus(true);
                    mIsDragEnded = false;
                    initCurPos();
                    View childView = mSelectedView.getChildAt(5);
                    mItemWidth = childView.getWidth();
                    mItemHeight = childView.getHeight();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Removes a chosen entry when its slot or its delete button is tapped; both carry the slot
     * number as their tag. Tapping an empty slot does nothing.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsColumnChange || mIsLoading) {
                return;
            }

            if (view.getId() == R.id.delete || view instanceof BookmarkEdgeSettingItemButton) {
                int pos = (int) view.getTag();
                BookmarkEdgeDataManager manager = BookmarkEdgeDataManager.getInstance(SettingsGridActivity.this);

                BookmarkEdgeItem item = manager.getSelectedItem(pos);
                if (item != null) {
                    SALogging.sendEventLog(getScreenID(), SALoggingConstants.EVENT_PANEL_SETTINGS_REMOVE, pos);
                    // The providers are queried again here. An entry whose source no longer exists
                    // is only dropped from the selection. An entry that still exists returns to
                    // the available list with its quick-access position restored, and the list is
                    // re-sorted.
                    if (checkIfDeleted(item)) { //if deleted, then only delete from selected DB not from available DB
                        manager.deleteByPosition(pos, true);
                    } else {
                        updateDBPosition(item);
                        mAvailableAdapter.addSelectedItem(item);
                        manager.deleteByPosition(pos, true);
                        mAvailableAdapter.sortItems();
                        ShowNoItemsLayoutIfNeeded();
                        /*
                         * delay is required to add *done* icon, while adding item from selected items to available list.
                         * Available adapter graphics is shown correctly only when, delay is introduced before requesting UI change.
                         * */
                        Handler updateAvailableHandler = new Handler();
                        // The posted refresh runs after SEND_UPDATE_MESSAGE_DELAY_LONG * 3 = 600
                        // ms and is skipped if the adapter field is null by then.
                        updateAvailableHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mAvailableAdapter) {
                                    mAvailableAdapter.notifyDataSetChanged();
                                }
                            }
                        }, SEND_UPDATE_MESSAGE_DELAY_LONG * 3);
                    }
                }
            }
        }
    };

    /**
     * True when the column holding slot pos (the left one if pos is below 5) has no entries.
     */
    private boolean isColumnDelete(int pos) {
        boolean bLeftColumn = (pos < 5);
        if (!((bLeftColumn && isLeftColumnEmpty())
                || (!bLeftColumn && isRightColumnEmpty()))) {
            return false;
        }

        return true;
    }

    /**
     * One observer serves both the bookmark and quick-access URIs, without descendants. Each
     * change shows the progress bar, reloads the available list with UpdateFromSbrowser and
     * broadcasts a panel refresh. It is created only once, so repeated calls register nothing
     * more.
     */
    private void registerBookmarkObserver() {
        if (mBookmarkObserver == null) {
            mBookmarkObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    mProgressbar.setVisibility(View.VISIBLE);
                    new UpdateFromSbrowser().execute();
                    sendBroadcast(new Intent(Constants.ACTION_EXTRA_PANEL_REFRESH));
                }
            };

            getContentResolver().registerContentObserver(
                    Constants.BOOKMARKS_URI, false, mBookmarkObserver);

            getContentResolver().registerContentObserver(
                    Constants.QUICKACCESS_URI, false, mBookmarkObserver);
        }
    }

    private void unRegisterBookmarkObserver() {
        // Unregisters both URIs at once and clears the field, so a second call does nothing.
        if (mBookmarkObserver != null) {
            getContentResolver().unregisterContentObserver(mBookmarkObserver);
            mBookmarkObserver = null;
        }
    }

    /**
     * Reloads the available entries after a provider change: the query runs in the background,
     * then a new adapter with the current row width replaces the old one, and refreshData removes
     * the chosen entries. Unlike the load in init, it does not call updateLayout.
     */
    private class UpdateFromSbrowser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            items = getAllBookmarks();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAvailableAdapter = new AvailableAdapter(getBaseContext(), items);
            if (mColumnNumber == 1) {
                mAvailableAdapter.setNumColumns(4);
            } else {
                mAvailableAdapter.setNumColumns(3);
            }

            mListView.setAdapter(mAvailableAdapter);
            mAvailableAdapter.notifyDataSetChanged();
            refreshData();

            mProgressbar.setVisibility(View.GONE);
            mIsLoading = false;
            ShowNoItemsLayoutIfNeeded();
        }
    }

    /**
     * Returns the first free slot, searching the right column (5-9) first and the left column
     * (0-4) only in two-column mode, or -1 when no slot is free. Example: with two columns, 5-9
     * full and slot 2 free, it returns 2; with one column and 5-9 full, it returns -1 even if left
     * slots are free.
     */
    private int getEmptyPos() {
        BookmarkEdgeSettingItemButton view;
        BookmarkEdgeItem item;

        for (int i = 5; i < mSelectedView.getChildCount(); i++) {
            view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            item = view.getItem();
            if (item == null) {
                return i;
            }
        }
        if (mColumnNumber == 2) {
            for (int i = 0; i < 5; i++) {
                view = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
                item = view.getItem();
                if (item == null) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Copies the available entry shown by the given button into slot destPos. The button's row
     * index selects a row slice through getItem, and its column index picks the entry in that
     * slice. The entry is then added to the data manager and removed from the adapter. A header or
     * out-of-range row gives no slice and nothing happens; a column past the slice end is caught
     * and logged.
     */
    private void setBookmarkToSelectionList(BookmarkEdgeSettingItemButton view, int destPos) {
        int srcRowIndex = view.getRowIndex();
        int srcColIndex = view.getColumnIndex();
        Map<String, List<BookmarkEdgeItem>> listItem = mAvailableAdapter.getItem(srcRowIndex);
        if (listItem != null) {
            List<BookmarkEdgeItem> items = listItem.get(mAvailableAdapter.getSectionName(srcRowIndex));
            try {
                BookmarkEdgeItem srcItem = items.get(srcColIndex);
                BookmarkEdgeDataManager manager = BookmarkEdgeDataManager.getInstance(this);
                manager.addSelectedItem(destPos, srcItem);
                mAvailableAdapter.removeSelectedItem(srcItem);
                mAvailableAdapter.notifyDataSetChanged();

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The limit shown matches the visible slots: ten with two columns and five with one.
     */
    private void showMaximumToast() {
        String text;
        if (mColumnNumber == 2) {
            text = getResources().getString(R.string.maximum_task_popup, 10);
        } else { // when column number is single
            text = getResources().getString(R.string.maximum_task_popup, 5);
        }

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the providers again and reports whether srcItem is gone. Quick-access entries are
     * matched by URL and bookmarks by id. Example: a bookmark whose id no longer appears in the
     * query returns true.
     */
    public boolean checkIfDeleted(BookmarkEdgeItem srcItem) {
        if (srcItem.getType() == Constants.Type.QUICKACCESS) {
            List<BookmarkEdgeItem> list = getAllBookmarks().get(Constants.QUICKACCESS);
            for (BookmarkEdgeItem item : list) {
                if (srcItem.getUrl().equals(item.getUrl())) {
                    return false;
                }
            }
            return true;
        } else {
            List<BookmarkEdgeItem> list = getAllBookmarks().get(Constants.BOOKMARK);
            for (BookmarkEdgeItem item : list) {
                if (srcItem.getId() == item.getId()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Copies the stored position of the matching quick-access entry, matched by id, into srcItem,
     * so sortItems puts it back where it was. Bookmarks are left unchanged, since sortItems orders
     * them by title.
     */
    public void updateDBPosition(BookmarkEdgeItem srcItem) {
        if (srcItem.getType() == Constants.Type.QUICKACCESS) {
            List<BookmarkEdgeItem> list = getAllBookmarks().get(Constants.QUICKACCESS);
            for (BookmarkEdgeItem item : list) {
                if (srcItem.getId() == item.getId()) {
                    srcItem.setDBPosition(item.getDBPosition());
                }
            }
        }
    }

    /**
     * Gives BookmarkCommonController this activity's content resolver for its queries.
     */
    private class SettingsGridController extends BookmarkCommonController {
        @Override
        public ContentResolver getContentResolver() {
            return SettingsGridActivity.this.getContentResolver();
        }
    }

    /**
     * Lays out the available entries as list rows: each non-empty section gets a header row
     * followed by ceil(size / numColumns) item rows, and each item row shows a slice of the
     * section's list. getCount rebuilds the row bookkeeping that getItem, getSectionName and
     * getView read, so it must run before them, as ListView does. The adapter is also the click
     * and long-click listener for its buttons.
     */
    public class AvailableAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnDragListener {
        Context context;
        LayoutInflater layoutInflater;
        private int numColumns;
        private Map<String, List<BookmarkEdgeItem>> mItems = new HashMap<String, List<BookmarkEdgeItem>>();
        /**
         * Header row indices, stored as strings.
         */
        private List<String> headerPositions = new ArrayList<String>();
        /**
         * For each section, the string "headerRow,lastItemRow".
         */
        private Map<String, String> sectionMap = new LinkedHashMap<String, String>();
        /**
         * Header row index of each section, used as the base when turning a row index into a
         * slice.
         */
        private Map<String, Integer> offsetMap = new LinkedHashMap<String, Integer>();

        public AvailableAdapter(Context context, Map<String, List<BookmarkEdgeItem>> items) {
            this.context = context;
            this.mItems = items;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Example: 5 quick-access and 7 bookmark entries at 4 columns give quick access header
            // 0 and rows 1-2 ("0,2"), and bookmarks header 3 and rows 4-5 ("3,5"), for a count of
            // 6. An empty section adds neither a header nor rows.
            totalCount = 0;
            headerPositions.clear();
            sectionMap.clear();
            Set<String> set = mItems.keySet();
            for (String key : set) {
                List<BookmarkEdgeItem> item = mItems.get(key);
                // Ceiling division: at 4 columns, 5 items give 2 rows and 8 items also give 2.
                int rowCount = item.size() % numColumns == 0 ? (item.size() / numColumns) : (item.size() / numColumns + 1);
                if (rowCount > 0) {
                    headerPositions.add(String.valueOf(totalCount));
                    sectionMap.put(key, totalCount + "," + (totalCount + rowCount));
                    offsetMap.put(key, totalCount);
                    totalCount++;
                }
                totalCount += rowCount;

                // QB_END is set to the row count. That equals the last quick-access row index only
                // because quick access comes first, with its header at row 0.
                if (key.equals(Constants.QUICKACCESS)) {
                    QB_END = rowCount;
                    BK_START = QB_END + 2;
                }
            }
            return totalCount;
        }

        public int getOffset(String itemType) {
            // Header row of the section, which getCount records only for sections that have rows.
            return offsetMap.get(itemType);
        }

        @Override
        public Map<String, List<BookmarkEdgeItem>> getItem(int position) {
            // Returns a one-entry map from the section name to that row's entries, or null for a
            // header row. Example, with the bookmark header at 3 and 7 bookmarks at 4 columns: row
            // 5 gives offset 2, low 4 and subList(4, 7), three entries. The slice is a view of the
            // adapter's list, not a copy.
            if (!isHeaderPosition(position)) {
                String sectionName = getSectionName(position);
                List<BookmarkEdgeItem> itemTypes = null;
                if (mItems.containsKey(sectionName)) {
                    itemTypes = mItems.get(sectionName);
                }
                if (null != itemTypes) {
                    int offset = position - getOffset(sectionName);
                    int low = (offset - 1) * numColumns;
                    List<BookmarkEdgeItem> entities = itemTypes.subList(low, numColumns + low < itemTypes.size() ? low + numColumns : itemTypes.size());
                    Map<String, List<BookmarkEdgeItem>> item = new HashMap<String, List<BookmarkEdgeItem>>();
                    item.put(sectionName, entities);
                    return item;
                }
            }
            return null;
        }

        /**
         * Removes the first matching entry, matching quick access by URL and bookmarks by id. The
         * break right after the removal is needed, because continuing a for-each over a list just
         * modified throws ConcurrentModificationException.
         */
        public void removeSelectedItem(BookmarkEdgeItem srcItem) {
            if (srcItem.getType() == Constants.Type.QUICKACCESS) {
                List<BookmarkEdgeItem> list = mItems.get(Constants.QUICKACCESS);
                for (BookmarkEdgeItem item : list) {
                    if (srcItem.getUrl().equals(item.getUrl())) {
                        list.remove(item);
                        break;
                    }
                }
            } else {
                List<BookmarkEdgeItem> list = mItems.get(Constants.BOOKMARK);
                for (BookmarkEdgeItem item : list) {
                    if (srcItem.getId() == item.getId()) {
                        list.remove(item);
                        break;
                    }
                }
            }
        }

        /**
         * Appends the entry to the end of its section; sortItems later restores the order.
         */
        public void addSelectedItem(BookmarkEdgeItem srcItem) {
            if (srcItem.getType() == Constants.Type.QUICKACCESS) {
                List<BookmarkEdgeItem> list = mItems.get(Constants.QUICKACCESS);
                list.add(srcItem);
            } else {
                List<BookmarkEdgeItem> list = mItems.get(Constants.BOOKMARK);
                list.add(srcItem);
            }
        }

        /**
         * Sorts bookmarks by title and then by URL for equal titles; a null title or URL on either
         * side compares as equal. Quick-access entries are sorted by stored DB position. The list
         * is then notified.
         */
        public void sortItems() {
            List<BookmarkEdgeItem> bList = mItems.get(Constants.BOOKMARK);
            Collections.sort(bList, new Comparator<BookmarkEdgeItem>() {
                @Override
                public int compare(BookmarkEdgeItem lhs, BookmarkEdgeItem rhs) {
                    String lTitle = lhs.getTitle();
                    String rTitle = rhs.getTitle();
                    String lUrl = lhs.getUrl();
                    String rUrl = rhs.getUrl();
                    if (lTitle == null || rTitle == null || lUrl == null || rUrl == null) {
                        return 0;
                    } else if (lTitle.equals(rTitle)) {
                        return lUrl.compareTo(rUrl);
                    } else {
                        return lTitle.compareTo(rTitle);
                    }
                }
            });
            List<BookmarkEdgeItem> qList = mItems.get(Constants.QUICKACCESS);
            Collections.sort(qList, new Comparator<BookmarkEdgeItem>() {
                @Override
                public int compare(BookmarkEdgeItem lhs, BookmarkEdgeItem rhs) {
                    int pos1 = lhs.getDBPosition();
                    int pos2 = rhs.getDBPosition();
                    if (pos1 < pos2) {
                        return -1;
                    } else if (pos1 > pos2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private boolean isHeaderPosition(int position) {
            // Header rows are stored as strings, so the position is converted before the lookup.
            return headerPositions.contains(String.valueOf(position));
        }

        /**
         * Finds the section whose inclusive range, header included, holds the position, or returns
         * null when none does. Sections are checked in insertion order.
         */
        private String getSectionName(int position) {
            String name = null;

            Set<String> set = sectionMap.keySet();
            for (String key : set) {
                String[] boundarys = sectionMap.get(key).split(",");
                int lowerBound = Integer.valueOf(boundarys[0]);
                int upperBoundary = Integer.valueOf(boundarys[1]);
                if (position >= lowerBound && position <= upperBoundary) {
                    name = key;
                    break;
                }
            }

            return name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row holding a header view and a strip of four buttons found by the tags
            // "1" to "4". The holder is stored as the row's tag, where onDrag reads it.
            ViewHolder holder = new ViewHolder();

            View view = layoutInflater.inflate(R.layout.settins_grid_list_items, null);
            holder.sectionView = view.findViewById(R.id.layout_settings_section);
            holder.title = (TextView) holder.sectionView.findViewById(R.id.section);
            holder.BookmarkItemView = view.findViewById(R.id.settings_grid_items_layout);

            mFontScale = getResources().getConfiguration().fontScale;
            // When the font scale is outside the Utils range, titles are size-limited and kept to
            // one line.
            if (mFontScale >= Utils.mFontScaleMax || mFontScale < Utils.mFontScaleMin) {
                Utils.limitFontSize(holder.title);
                holder.title.setMaxLines(1);
            }

            for (int i = 0; i < 4; i++) {
                holder.buttons[i] = (BookmarkEdgeSettingItemButton) holder.BookmarkItemView.findViewWithTag(String.valueOf(i + 1));
            }

            view.setTag(holder);

            if (isHeaderPosition(position)) {
                holder.BookmarkItemView.setVisibility(View.GONE);
                holder.sectionView.setVisibility(View.VISIBLE);
            } else {
                holder.BookmarkItemView.setVisibility(View.VISIBLE);
                holder.sectionView.setVisibility(View.GONE);
                for (int i = 0; i < 4; i++) {
                    holder.buttons[i].setVisibility(View.VISIBLE);
                }
                // With three columns the fourth button is GONE, so it takes no space in the row.
                if (numColumns == 3) {
                    holder.buttons[3].setVisibility(View.GONE);// 4th cell shall be visible, only when number columns is 4
                }
            }

            // Header rows also refresh the QB and BK markers. A bookmark header at position p
            // makes p - 1 the last quick-access row and p + 1 the first bookmark row.
            if (isHeaderPosition(position)) {
                String section = getSectionName(position);
                if (Constants.QUICKACCESS.equals(section)) {
                    holder.title.setText(getString(R.string.pk_quickaccess_title));
                    QB_START = 1;
                    BK_END = totalCount - 1;
                } else {
                    holder.title.setText(getString(R.string.pk_bookmark_title));
                    QB_END = position - 1;
                    BK_START = QB_END + 2;
                    BK_END = totalCount - 1;
                }
            } else {
                view.setBackground(null);
                // Picks the background from the row's place in its section. A row that comes right
                // after its header and is also the last row gets rounded top and bottom; first
                // rows get rounded top, last rows rounded bottom, and the rest the plain drawable.
                // Example with the counts above: rows 1 and 4 get rounded tops, rows 2 and 5
                // rounded bottoms.
                if (isHeaderPosition(position - 1) && (position == QB_END || position == BK_END)) {
                    view.setBackground(context.getDrawable(R.drawable.internet_edge_list_bground_top_bottom));
                } else if (position == QB_START || position == BK_START) {
                    view.setBackground(context.getDrawable(R.drawable.internet_edge_available_list_background_rounded_top));
                } else if (position == QB_END || position == BK_END) {
                    view.setBackground(context.getDrawable(R.drawable.internet_edge_available_list_background_rounded_bottom));
                } else {
                    view.setBackground(context.getDrawable(R.drawable.internet_edge_available_list_background_rounded));
                }

                Map<String, List<BookmarkEdgeItem>> listItem = getItem(position);
                List<BookmarkEdgeItem> items = null;
                if (listItem != null) {
                    items = listItem.get(getSectionName(position));
                }
                // Buttons past the end of the slice are made INVISIBLE rather than GONE, so a
                // short last row keeps the spacing of full rows.
                for (int i = 0; i < numColumns; i++) {
                    if (holder.buttons[i] != null && items != null && i < items.size()) {
                        // The row and column indices let setBookmarkToSelectionList find the entry
                        // again when the button is clicked or dropped.
                        holder.buttons[i].setRowIndex(position);
                        holder.buttons[i].setColumnIndex(i);
                        holder.buttons[i].setAvailable(true);
                        BookmarkEdgeItem item = items.get(i);
                        holder.buttons[i].setBookmarkEdgeSettingItemButton(item);
                        holder.buttons[i].setOnClickListener(this);
                        holder.buttons[i].setOnLongClickListener(this);
                    } else {
                        if (holder.buttons[i] != null) {
                            holder.buttons[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            return view;
        }

        @Override
        public boolean onLongClick(View view) {
            // Starts a drag from the available list with no clip data; the drop handler on a
            // chosen slot adds the entry. Ignored while loading.
            if (mIsLoading)
                return true;
            if (view instanceof BookmarkEdgeSettingItemButton) {
                BookmarkEdgeSettingItemButton dragView = (BookmarkEdgeSettingItemButton) view;
                mDragView = dragView;
                view.startDragAndDrop(null, new View.DragShadowBuilder(view), null, 1048576);
                mDragView.setDrawOutlineHelper(mDrawOutlineHelper);
                mDragView.setDragStatus(true);
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            // Adds the tapped entry to the free slot that getEmptyPos returns. With one column and
            // slots 5-9 full, the entry goes to slot 0 and the left column opens. With two columns
            // and no free slot, a toast shows the limit. An add that fills the right column in
            // single-column mode also opens the left column.
            if (mIsLoading) return;
            if (!(v instanceof BookmarkEdgeSettingItemButton)) {
                return;
            }
            BookmarkEdgeSettingItemButton view = (BookmarkEdgeSettingItemButton) v;
            if (view.IsAvailable()) {
                int pos = getEmptyPos();
                Log.d(TAG,"onclick - Pos : " + pos);
                if (pos < 0) {
                    if (mColumnNumber == 2) {
                        showMaximumToast();
                    } else {
                        setBookmarkToSelectionList(view, 0);
                        changeColumn(true);
                    }
                } else {
                    SALogging.sendEventLog(getScreenID(), SALoggingConstants.EVENT_PANEL_SETTINGS_ADD, pos);
                    setBookmarkToSelectionList(view, pos);
                    if (mColumnNumber == 1 && isRightColumnFull()) {
                        changeColumn(true);
                    }
                }
                ShowNoItemsLayoutIfNeeded();
            }
        }

        public void setNumColumns(int num) {
            this.numColumns = num;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // On drag end, shows both the header and item parts of the row whose holder is the
            // view's tag. It returns false for every event.
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    holder.BookmarkItemView.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.VISIBLE);
                }

            }
            return false;
        }
    }

    /**
     * Views of one available-list row: four buttons (the fourth hidden at three columns), the
     * section header, its title and the item strip.
     */
    static class ViewHolder {
        BookmarkEdgeSettingItemButton[] buttons = new BookmarkEdgeSettingItemButton[4];
        public View sectionView;
        public TextView title;
        public View BookmarkItemView;
    }

    /**
     * Forwards messages to the activity through a weak reference and drops them once the activity
     * has been collected, so delayed messages do not keep it in memory. Because dispatchMessage is
     * overridden, a Runnable posted to this handler is passed to the activity as a message rather
     * than run.
     */
    static class UIHandler extends Handler {
        private final WeakReference<SettingsGridActivity> mActivity;

        UIHandler(SettingsGridActivity activity) {
            mActivity = new WeakReference<SettingsGridActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            SettingsGridActivity activity = mActivity.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    interface AnimationListener {
        void onAnimationStart(BookmarkEdgeSettingItemButton view, int state);

        void onAnimationEnd(BookmarkEdgeSettingItemButton view, int state);
    }

    /**
     * Moves each left-column entry into the empty right slot of the same row by swapping the two
     * views and their tags. Rows whose right slot is taken are left alone. The data manager is
     * then rewritten from the new order. Example: row 0 with slot 5 empty: the view from index 5
     * moves to index 0 with tag 0, and the view from index 0 moves to index 5 with tag 5.
     */
    private void moveAllEdgeItemToRightColumn() {
        for (int i = 0; i < 5; i++) {
            BookmarkEdgeSettingItemButton leftItemButton = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            BookmarkEdgeSettingItemButton rightItemButton = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i + 5);

            int leftTag = (int) leftItemButton.getTag();
            int rightTag = (int) rightItemButton.getTag();

            BookmarkEdgeItem item = rightItemButton.getItem();
            if (item == null) {
                mSelectedView.removeView(rightItemButton);
                // Re-adding the right view at the left index first pushes the left view down by
                // one. Removing the left view and re-adding it at the right index restores every
                // other index.
                mSelectedView.addView(rightItemButton, leftTag);


                mSelectedView.removeView(leftItemButton);
                mSelectedView.addView(leftItemButton, rightTag);

                leftItemButton.setTag(rightTag);
                rightItemButton.setTag(leftTag);

                View deleteView = leftItemButton.findViewById(R.id.delete);

                if (null != deleteView) {
                    deleteView.setTag(rightTag);
                }
            }
        }
        udpateDataManagerByView();
    }

    /**
     * Rewrites the data manager's selection from child order. It clears the selection, adds each
     * non-empty slot at its child index (also stored on the entry), and then notifies the change
     * listener once.
     */
    private void udpateDataManagerByView() {
        BookmarkEdgeDataManager manager = BookmarkEdgeDataManager.getInstance(this);
        manager.deleteSelectedItems(true);
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            View childView = mSelectedView.getChildAt(i);
            if (childView instanceof BookmarkEdgeSettingItemButton) {
                BookmarkEdgeSettingItemButton itemButton = (BookmarkEdgeSettingItemButton) childView;
                if (itemButton.getItem() != null) {
                    itemButton.getItem().setPosition(i);
                    manager.addSelectedItem(i, itemButton.getItem(), true, false);
                }
            }
        }
        manager.notifyChangedListener();
    }

    /**
     * Data-only counterpart of moveAllEdgeItemToRightColumn. checkColumnAutoDelete calls it only
     * when the right column is empty, so entries sit in slots 0-4; each is stored at slot i + 5
     * and the views stay as they are. Example: an entry in slot 3 is stored at slot 8.
     */
    private void moveAllEdgeItemToRightColumnDirectlyOnDB() {
        BookmarkEdgeDataManager.getInstance(this).deleteSelectedItems(true);
        for (int i = 0; i < mSelectedView.getChildCount(); i++) {
            BookmarkEdgeSettingItemButton childView = (BookmarkEdgeSettingItemButton) mSelectedView.getChildAt(i);
            BookmarkEdgeItem item = childView.getItem();
            if (item != null) {
                BookmarkEdgeDataManager.getInstance(this).addSelectedItem(i + 5, item, true, false);
            }
        }

        mIsChanged = false;
    }


    /**
     * Collapses a two-column grid whose columns are not both in use. Left empty and right used
     * gives one column. Right empty and left used moves the entries into the right column, then
     * gives one column. Both empty gives one column. bUpdateUI chooses between moving views and
     * writing only the data manager, and is passed on to changeColumn. Nothing happens in
     * single-column mode.
     */
    private void checkColumnAutoDelete(boolean bUpdateUI) {
        if (mColumnNumber == 2) {
            if (isLeftColumnEmpty() && !isRightColumnEmpty()) {
                changeColumn(bUpdateUI);
            } else if (isRightColumnEmpty() && !isLeftColumnEmpty()) {
                if (bUpdateUI) {
                    moveAllEdgeItemToRightColumn();
                } else {
                    moveAllEdgeItemToRightColumnDirectlyOnDB();
                }
                changeColumn(bUpdateUI);
            } else if (isLeftColumnEmpty() && isRightColumnEmpty()) {
                changeColumn(bUpdateUI);
            }
        }
    }
}
