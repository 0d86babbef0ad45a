/*
 * Keeps one shared set of bookmark items chosen for the edge panel, keyed by slot position, copies
 * it to a database table through DatabaseHelper, and refreshes the panel through
 * SlookCocktailManager. Every read or write of the selected map locks on the map itself, and the
 * change listener runs while that lock is held. loadSelectedItems fills the map from the table.
 * addSelectedItem, deleteByPosition and deleteSelectedItems change the map and, if asked, the
 * table. saveSelectedItem rewrites the whole table from the map and then calls updatePanel, whose
 * help view depends on the table's row count.
 */
package com.samsung.android.app.sbrowseredge.data;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import java.util.ArrayList;

public class BookmarkEdgeDataManager {
    /**
     * Created lazily by getInstance and then shared by every caller that goes through it.
     */
    private static BookmarkEdgeDataManager mInstance = null;

    /**
     * Maps a slot position to the item shown there; it also serves as the lock for every method
     * that touches selection state.
     */
    private final SparseArray<BookmarkEdgeItem> mSelectedItem = new SparseArray<BookmarkEdgeItem>();
    private OnSelectedItemChangedListener mOnSelectedItemChangedListener;
    private Context mContext;
    /**
     * Read once in the constructor, so panels added later are not seen by this instance's
     * updatePanel.
     */
    private int[] mCocktailIds;

    public interface OnSelectedItemChangedListener {
        public void onItemChangedLocked();
    }

    private final ArrayList<BookmarkEdgeItem> mBookmarkItems = new ArrayList<BookmarkEdgeItem>();
    private final ArrayList<BookmarkEdgeItem> mQuickAccessItems = new ArrayList<BookmarkEdgeItem>();

    public BookmarkEdgeDataManager(Context context) {
        mContext = context;

        ComponentName componentName = new ComponentName(context,
                Constants.PANEL_PROVIDER);
        mCocktailIds = SlookCocktailManager.getInstance(context).getCocktailIds(componentName);
    }

    /**
     * Only the first call's Context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static BookmarkEdgeDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BookmarkEdgeDataManager(context);
        }
        return mInstance;
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        mOnSelectedItemChangedListener = listener;
    }

    /**
     * The listener runs inside the map's lock, so it can read the map safely, but it must not wait
     * on another thread that needs this lock.
     */
    public void notifyChangedListener() {
        synchronized (mSelectedItem) {
            if (mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onItemChangedLocked();
            }
        }
    }

    /**
     * Returns the live map, not a copy; the lock covers only the return, so a caller that iterates
     * it should synchronize on the returned array itself.
     */
    public SparseArray<BookmarkEdgeItem> getSelectedItems() {
        synchronized (mSelectedItem) {
            return mSelectedItem;
        }
    }

    public BookmarkEdgeItem getSelectedItem(int pos) {
        synchronized (mSelectedItem) {
            return mSelectedItem.get(pos);
        }
    }

    /**
     * With isDB true the whole table is emptied as well; unlike the other mutators this does not
     * call the listener.
     */
    public void deleteSelectedItems(boolean isDB) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        synchronized (mSelectedItem) {
            mSelectedItem.clear();
            if (isDB) {
                dbHelper.clearItem();
            }
        }
    }

    /**
     * Writes the item to the table and notifies the listener.
     */
    public void addSelectedItem(int key, BookmarkEdgeItem item) {
        addSelectedItem(key, item, true, true);
    }

    /**
     * The item's position is set to the key before the put, so the item reports the same slot it
     * is filed under, and the later DB write carries that slot.
     */
    public void addSelectedItem(int key, BookmarkEdgeItem item, boolean isDB, boolean isUpdate) {
        item.setPosition(key);
        synchronized (mSelectedItem) {
            mSelectedItem.put(key, item);
            if (isDB) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
                item.addToDB(dbHelper);
            }
            // Passing isUpdate false skips the callback, so a caller can add several items and
            // then call notifyChangedListener once.
            if (isUpdate && mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onItemChangedLocked();
            }
        }
    }

    /**
     * The listener is called whether or not isDB is set, and whether or not the key was present.
     */
    public void deleteByPosition(int key, boolean isDB) {
        synchronized (mSelectedItem) {
            mSelectedItem.remove(key);
            if (isDB) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
                dbHelper.deleteItemByPos(key);
            }
            if (mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onItemChangedLocked();
            }
        }
    }

    /**
     * Reads every stored row into the map under the lock and then notifies the listener once.
     */
    public void loadSelectedItems() {

        synchronized (mSelectedItem) {
            Cursor cursor = null;
            try {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
                cursor = dbHelper.queryItems();
                // A missing or empty result returns early without calling the listener; the
                // finally block still closes the cursor.
                if (cursor == null || cursor.getCount() <= 0) {
                    return;
                }
                cursor.moveToFirst();
                // Columns: 0 id, 1 url, 2 title, 3 type, 4 pos, 5 favicon, 6 touchicon, 7 dominant
                do {
                    BookmarkEdgeItem bookmarkObject = BookmarkEdgeItem.create(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(7));
                    // Empty blobs are skipped because getTouchIconToBlob and getFaviconToBlob
                    // store an empty array when an item has no icon.
                    if(cursor.getBlob(6) != null &&
                            cursor.getBlob(6).length > 0) {
                        bookmarkObject.setTouchIcon(cursor.getBlob(6));
                    }
                    if(cursor.getBlob(5) != null &&
                            cursor.getBlob(5).length > 0) {
                        bookmarkObject.setFavicon(cursor.getBlob(5));
                    }
                    // The map is not cleared first, so a row replaces any item at the same
                    // position, and items at other positions stay.
                    mSelectedItem.put(bookmarkObject.getPosition(), bookmarkObject);
                } while (cursor.moveToNext());
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            if (mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onItemChangedLocked();
            }
        }
    }

    public void addBookmarkItem(BookmarkEdgeItem item) {
        mBookmarkItems.add(item);
    }

    public ArrayList<BookmarkEdgeItem> getBookmarkItems() {
        return mBookmarkItems;
    }

    public void clearBookmarkItem() {
        mBookmarkItems.clear();
    }

    public void addQuickAccessItem(BookmarkEdgeItem item) {
        mQuickAccessItems.add(item);
    }

    public ArrayList<BookmarkEdgeItem> getQuickAccessItems() {
        return mQuickAccessItems;
    }

    public void clearQuickAccesskItem() {
        mQuickAccessItems.clear();
    }


    /**
     * The table is cleared before the lock is taken and then refilled from the map, so its rows
     * end up matching the in-memory selection.
     */
    public void saveSelectedItem() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);

        dbHelper.clearItem();
        synchronized (mSelectedItem) {
            for (int i = 0; i < mSelectedItem.size(); i++) {
                int key = mSelectedItem.keyAt(i);
                BookmarkEdgeItem item = mSelectedItem.get(key);
                if (item != null) {
                    item.addToDB(dbHelper);
                }
            }
        }
        // Runs after the writes so that updatePanel's row count reflects the newly saved items.
        updatePanel();
    }

    /**
     * Builds a panel update bundle with the saved column count and a help view, then sends it to
     * the first panel id only.
     */
    public void updatePanel() {
        synchronized (mSelectedItem) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.ACTION_EXTRA_BOOKMARK_KEY, Constants.ACTION_EXTRA_PANEL_UPDATE);

            // Falls back to 1 column when the preference has never been written.
            int edge_column_number = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    .getInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, 1);
            bundle.putInt(Constants.EDGE_COLUMN_NUMBER, edge_column_number);

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
            RemoteViews helpView = new RemoteViews(mContext.getPackageName(),
                    R.layout.cocktail_help_layout);

            // The base help text size is scaled by the display's scaledDensity and then passed to
            // Utils.limitTextSize with the user's font scale.
            float fontSize = Utils.helpDesTextSize
                * mContext.getResources().getDisplayMetrics().scaledDensity;
            float helpFontSize = Utils.limitTextSize(fontSize,
                    mContext.getResources().getConfiguration().fontScale);
            helpView.setTextViewTextSize(R.id.help_desc_body1,
                    TypedValue.COMPLEX_UNIT_PX, helpFontSize);

            // The help overlay is hidden when at least one row is stored and shown when the table
            // is empty.
            if (dbHelper.getCount() > 0) {
                helpView.setViewVisibility(R.id.edge_help_container, View.GONE);
            } else {
                helpView.setViewVisibility(R.id.edge_help_container, View.VISIBLE);
            }

            SlookCocktailManager.CocktailInfo cocktailInfo = new SlookCocktailManager.CocktailInfo.Builder(
                    bundle).setHelpView(helpView).build();
            // Nothing is sent if no panel instance existed when this manager was constructed.
            if (mCocktailIds != null && mCocktailIds.length > 0) {
                SlookCocktailManager.getInstance(mContext).updateCocktail(mCocktailIds[0],
                        cocktailInfo);
            }
        }
    }
}
