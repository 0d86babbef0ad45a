/*
 * Reads bookmarks and pinned quick-access entries from the browser's content providers and turns
 * each row into a BookmarkEdgeItem. Subclasses supply the ContentResolver through
 * getContentResolver, and both queries use it. Each query walks its cursor once and builds items
 * from fixed column positions that match its projection. The cursor is always closed. A
 * SQLiteException or CursorIndexOutOfBoundsException is logged and the list built so far is
 * returned, so callers get an empty or partial list rather than an exception.
 */
package com.samsung.android.app.sbrowseredge.settings;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;

import java.util.ArrayList;

public abstract class BookmarkCommonController {
    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private static final String SBROWSER_AUTHORITY = "com.sec.android.app.sbrowser.browser";
    public static final String SBROWSER_QUICKACCESS_AUTHORITY =
            "com.sec.android.app.sbrowser.quickaccesspinned";
    /**
     * Sort clause for quick-access rows: by position, with ties broken by url.
     */
    private static final String SBROWSER_QA_POS = "position, url";
    private static final String BOOKMARKS = "bookmarks";
    private static final String QUICKACCESS = "pintab";
    public static final Uri BOOKMARKS_URI = buildContentUri(SBROWSER_AUTHORITY, BOOKMARKS);
    public static final Uri QUICKACCESS_URI = buildContentUri(SBROWSER_QUICKACCESS_AUTHORITY, QUICKACCESS);
    public static final String QA_URL = "url";
    public static final String QA_TITLE = "title";
    public static final String QA_DOMINANT = "dominant";
    public static final String QA_ID = "_id";
    public static final String QA_TOUCHICON = "touchicon";

    private static Uri buildContentUri(String authority, String path) {
        return Uri.parse("content://"+authority+"/"+path);
    }

    /**
     * Returns only rows whose FOLDER column equals 0, ordered by title ascending. A null or empty
     * cursor yields an empty list.
     */
    public ArrayList<BookmarkEdgeItem> getBookmarks() {
        Log.d(TAG, "getBookmarks");
        Cursor c = null;

        ArrayList<BookmarkEdgeItem> bookmarkList = new ArrayList<BookmarkEdgeItem>();
        final String SELECTION = "FOLDER = ?";
        final String[] SELECTIONARGS = { String.valueOf(0) };
        final String[] projection = { "_ID",
                "URL", "TITLE", "FAVICON",
                "CREATED", "type",
                "MODIFIED", "TOUCH_ICON" };
        try {
            c = getContentResolver().query(BOOKMARKS_URI, projection, SELECTION,
                    SELECTIONARGS, "TITLE ASC");
            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    // Cursor indices follow the projection: 0 _ID, 1 URL, 2 TITLE, 3 FAVICON, 7
                    // TOUCH_ICON. CREATED, type and MODIFIED are fetched but never read. The
                    // constant color is passed as the initial value, and setDominantColor is
                    // called below only when a favicon exists.
                    BookmarkEdgeItem bookmarkObject = BookmarkEdgeItem.create(c.getLong(0), c.getString(1),
                            c.getString(2), Constants.Type.BOOKMARK, 0, 0xFFBABABA);
                    // A null or zero-length touch-icon blob is skipped, so setTouchIcon only ever
                    // receives non-empty bytes.
                    if (c.getBlob(7) != null && c.getBlob(7).length > 0) {

                        bookmarkObject.setTouchIcon(c.getBlob(7));
                    }

                    // Here the dominant color is computed from the favicon bytes by
                    // Utils.identifyDominantColor, not read from a provider column as in
                    // getQuickAccess.
                    if (c.getBlob(3) != null && c.getBlob(3).length > 0) {
                        int color = Utils.identifyDominantColor(c.getBlob(3));
                        bookmarkObject.setDominantColor(color);
                    }

                    bookmarkList.add(bookmarkObject);
                }
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "SQLiteException");
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            Log.d(TAG, "CursorIndexOutOfBoundsException");
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookmarkList;
    }

    /**
     * Returns pinned quick-access entries in position order. Unlike bookmarks, the dominant color
     * comes straight from the provider's dominant column, index 4.
     */
    public ArrayList<BookmarkEdgeItem> getQuickAccess() {
        Log.d(TAG, "getQuickAccess");
        Cursor c = null;

        ArrayList<BookmarkEdgeItem> bookmarkList = new ArrayList<BookmarkEdgeItem>();

        final String[] projection = { QA_ID, QA_URL, QA_TITLE, QA_TOUCHICON,
                QA_DOMINANT };
        try {
            c = getContentResolver().query(QUICKACCESS_URI, projection, null, null,
                    SBROWSER_QA_POS + " ASC");
            // Counts rows in sort order, so DB positions run consecutively from 0 whatever the
            // stored positions are. For example, stored positions 3, 5, 5 become 0, 1, 2, with the
            // url tie-break ordering the last two.
            int position_value = 0;
            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    Log.d(TAG, "" + c.getString(2));
                    BookmarkEdgeItem bookmarkObject = BookmarkEdgeItem.create(c.getLong(0), c.getString(1),
                            c.getString(2), Constants.Type.QUICKACCESS, 0, c.getInt(4));
                    if (c.getBlob(3) != null && c.getBlob(3).length > 0) {

                        bookmarkObject.setTouchIcon(c.getBlob(3));
                    }
                    bookmarkObject.setDBPosition(position_value);
                    bookmarkList.add(bookmarkObject);
                    position_value++;
                }
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "SQLiteException");
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            Log.d(TAG, "CursorIndexOutOfBoundsException");
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookmarkList;
    }

    /**
     * Called by both queries on each run; a null return would throw a NullPointerException, which
     * neither catch clause handles.
     */
    public abstract ContentResolver getContentResolver();
}
