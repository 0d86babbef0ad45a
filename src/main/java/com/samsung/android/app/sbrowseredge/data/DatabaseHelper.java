/*
 * Keeps a list of saved links in one SQLite table, "bookmark", where each row sits in a numbered
 * slot (pos, the primary key) and carries an id, url, title, icons, a type and a stored colour
 * value. There are two access paths. queryItems, insert, update, clearItem, deleteItemByPos and
 * addSelectedItem open the database directly, and each locks on the instance around its
 * transaction. getAllItems, getCount, deleteItemFromPanel and updateItemFromPanel go through the
 * ContentResolver at Constants.CONTENT_URI instead. updateItemFromObserver ties the two paths
 * together: it reads every slot directly, looks up fresh data for each slot at an external
 * provider chosen by the row's type, and writes the result back through the resolver. getInstance
 * hands out one shared helper, so all callers share that lock.
 */
package com.samsung.android.app.sbrowseredge.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag taken from the class's simple name, used by every log call below.
     */
    private static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Returned by insert whenever no row was written, whether the input was null or the insert
     * failed.
     */
    private static final int INVALID_RECORD_ID          = -1;
    /**
     * Raising this above 1 is what makes SQLiteOpenHelper call onUpgrade for databases created at
     * version 1.
     */
    private static final int DATABASE_VERSION           = 2;
    /**
     * Returned by update when nothing was written, including for null arguments or a failed
     * update.
     */
    private static final int NO_UPDATED_RECORDS         = 0;
    private static final String DATABASE_NAME           = "SBrowserEdge.db";

    /**
     * Lazily filled singleton, guarded by the class monitor in getInstance.
     */
    private static DatabaseHelper    mInstance          = null;
    /**
     * Kept only to reach the ContentResolver for the provider-based methods.
     */
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB(db);
    }

    /**
     * Runs inside its own transaction and is also called from updateDB, where it nests inside that
     * method's open transaction. The column order defined here is what the index-based reads in
     * updateDB and getAllItems rely on.
     */
    private void createDB(SQLiteDatabase db) {

        Log.d(TAG, "createDB version: " + DATABASE_VERSION);
        db.beginTransaction();
        // pos is the primary key, so two rows can never share a slot, and addSelectedItem depends
        // on that to detect collisions.
        db.execSQL("create table bookmark(pos integer primary key, id integer, url text, "
                + "title text, favicon blob, type integer, touchicon blob, "
                + "dominant integer default -4539718); ");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Only oldVersion 1 is handled; any other old version falls through with no schema change.
        switch (oldVersion) {
            case 1:
                updateDB(db);
                break;
        }
    }

    /**
     * Brings a version-1 table up to the current schema in one transaction. If the table already
     * has a touchicon column, the table is rebuilt; otherwise the two missing columns are added in
     * place. If an IllegalStateException is caught, the transaction is never marked successful, so
     * endTransaction rolls everything back and the old table stays. Other exceptions also roll
     * back but then propagate to the caller.
     */
    private void updateDB(SQLiteDatabase db) {
        Log.d(TAG,"updateDB");
        Cursor cursor = null;
        Cursor backup = null;
        try {
            db.beginTransaction();
            boolean isExistPrimaryBookmarkKey = false;
            // The first query is used only to inspect the column names returned by SELECT *.
            cursor = db.rawQuery("SELECT * FROM bookmark", null);
            if (cursor != null) {
                // getColumnIndex returns -1 for an absent column, so the flag is true only when
                // touchicon already exists.
                isExistPrimaryBookmarkKey = cursor
                        .getColumnIndex("touchicon") > -1;
            }

            if (isExistPrimaryBookmarkKey) {
                // Recreate the table and copy the previous rows into it
                backup = db.rawQuery("SELECT * FROM bookmark", null);
                if (backup != null) {
                    Log.d(TAG, "insert previous data: " + backup.getCount());
                }

                db.execSQL("DROP TABLE IF EXISTS bookmark");
                createDB(db);

                if (backup != null) {
                    while (backup.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        // The indexes follow createDB's column order: pos, id, url, title,
                        // favicon, type, touchicon, dominant.
                        cv.put("pos",
                                backup.getInt(0));
                        cv.put("id",
                                backup.getInt(1));
                        cv.put("url", backup.getString(2));
                        cv.put("title",
                                backup.getString(3));
                        cv.put("favicon", backup.getBlob(4));
                        cv.put("type", backup.getInt(5));
                        cv.put("touchicon",
                                backup.getBlob(6));
                        cv.put("dominant",
                                backup.getInt(7));
                        db.insert("bookmark", null, cv);
                    }
                }
            } else {
                // The dominant column receives the same default as in createDB, so existing rows
                // get that value.
                db.execSQL("ALTER TABLE bookmark ADD touchicon blob");
                db.execSQL("ALTER TABLE bookmark ADD dominant integer default -4539718");
            }
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Always ends the transaction and closes both cursors, whether the upgrade succeeded
            // or not.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }

            if (backup != null) {
                backup.close();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two helpers. The Context passed on
     * the first call is kept for the life of the process, and later Context arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }

        return mInstance;
    }

    public Cursor queryItems() {
        // Column order here differs from the table's: id 0, url 1, title 2, type 3, pos 4, favicon
        // 5, touchicon 6, dominant 7. updateItemFromObserver reads by these indexes. Rows come
        // back in ascending slot order.
        String query = "SELECT id, url, title, type, pos, favicon, touchicon, dominant "
                + "FROM bookmark "
                + "ORDER BY pos ASC";

        return query(query);
    }

    /**
     * Returns null when the SQL is null or a SQLiteException is thrown. Otherwise the caller owns
     * the returned cursor and must close it.
     */
    private Cursor query(String query) {
        Cursor cursor = null;
        if (query == null) {
            Log.e(TAG, "query() : sql = " + query);
        } else {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = getReadableDatabase();
                    if (db != null) {
                        db.beginTransaction();
                        cursor = db.rawQuery(query, null);
                        db.setTransactionSuccessful();
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
        return cursor;
    }

    /**
     * Uses CONFLICT_FAIL, so a duplicate pos raises SQLiteConstraintException instead of replacing
     * the row. With isUnique set, that becomes an IllegalArgumentException for the caller to
     * handle; without it, the method returns INVALID_RECORD_ID. Any other SQLiteException is
     * printed and also yields INVALID_RECORD_ID. On the success path it returns the new row id.
     */
    private long insert(String tableName, ContentValues values, boolean isUnique)
            throws IllegalArgumentException {
        long result = INVALID_RECORD_ID;
        if (tableName != null && values != null) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();

                    if (db != null) {
                        db.beginTransaction();
                        result = db.insertWithOnConflict(tableName, null, values,
                                SQLiteDatabase.CONFLICT_FAIL);
                        db.setTransactionSuccessful();
                    }
                } catch (SQLiteConstraintException e) {
                    if (isUnique) {
                        throw new IllegalArgumentException();
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction without setTransactionSuccessful rolls the write back, which
                    // is what happens on every exception path above.
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or NO_UPDATED_RECORDS if an argument is null or a
     * SQLiteException occurs. whereClause must be non-null, so this helper cannot update the whole
     * table.
     */
    private int update(String tableName, ContentValues values, String whereClause,
            String[] whereArgs) {
        int numberRecordsUpdated = NO_UPDATED_RECORDS;
        if (tableName != null && values != null && whereClause != null) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db != null) {
                        db.beginTransaction();
                        numberRecordsUpdated = db.update(tableName, values, whereClause, whereArgs);
                        db.setTransactionSuccessful();
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
        return numberRecordsUpdated;
    }

    /**
     * Overwrites every column except pos on the row whose slot matches the item's position, and
     * returns the affected-row count rather than a row id.
     */
    private long updatePosition(BookmarkEdgeItem item) {
        String whereClause =
                "pos = " + item.getPosition();

        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("url", item.getUrl());
        cv.put("title", item.getTitle());
        cv.put("type", item.getType());
        cv.put("favicon", item.getFaviconToBlob());
        cv.put("touchicon", item.getTouchIconToBlob());
        cv.put("dominant", item.getDominantColor());

        return update("bookmark", cv, whereClause, null);
    }

    /**
     * Builds items from the provider's full rows, read by index in createDB's column order. For
     * example, getLong(1) is id and getInt(0) is pos. The dominant value from column 7 is only a
     * starting value. When favicon (column 4) is non-empty, the colour computed by
     * Utils.identifyDominantColor replaces it. Returns an empty list on a null cursor, an empty
     * table or a SQLiteException.
     */
    public ArrayList<BookmarkEdgeItem> getAllItems() {
        BookmarkEdgeItem bookmarkObject;
        ArrayList<BookmarkEdgeItem> listBookmarks = new ArrayList<BookmarkEdgeItem>();
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(Constants.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bookmarkObject = BookmarkEdgeItem.create(cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getString(3), cursor.getInt(5),
                            cursor.getInt(0),
                            cursor.getInt(7));

                    if (cursor.getBlob(6) != null
                            && cursor.getBlob(6).length > 0) {
                        bookmarkObject.setTouchIcon(cursor
                                .getBlob(6));
                    }

                    if (cursor.getBlob(4) != null && cursor.getBlob(4).length > 0) {
                        int dominantColor = Utils.identifyDominantColor(cursor.getBlob(4));
                        bookmarkObject.setDominantColor(dominantColor);
                    }

                    listBookmarks.add(bookmarkObject);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listBookmarks;
    }

    /**
     * The argument is compared against the pos column, not the id column, so it deletes by slot.
     */
    public void deleteItemFromPanel(int deleteId) {
        mContext.getContentResolver().delete(
                Constants.CONTENT_URI,
                "pos='"
                        + String.valueOf(deleteId) + "'", null);
    }

    /**
     * Upsert through the provider. It first asks whether a row with this slot exists, then either
     * inserts a new row or updates that row with all columns, including pos. For example, if
     * position 5 has no row, rowId stays -1 and a new row with pos 5 is inserted. If slot 5
     * exists, rowId becomes 5 and that row is overwritten.
     */
    public void updateItemFromPanel(final int position,
            final BookmarkEdgeItem item) {
        Cursor cursor = null;

        int rowId = -1;
        try {
            cursor = mContext.getContentResolver().query(
                    Constants.CONTENT_URI,
                    new String[] {
                            "pos"
                    },
                    "pos=?",
                    new String[] {
                            Integer.toString(position)
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The selection matches pos exactly, so the value read back equals position
                // whenever a row is found.
                rowId = Integer.parseInt(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put("pos", position);
        values.put("id", item.getId());
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        values.put("favicon", item.getFaviconToBlob());
        values.put("touchicon",
                item.getTouchIconToBlob());
        values.put("type", item.getType());
        values.put("dominant",
                item.getDominantColor());

        if (rowId == -1) {
            Log.i(TAG, "updateItem insert");
            mContext.getContentResolver().insert(Constants.CONTENT_URI, values);
        } else {
            Log.i(TAG, "updateItem update");
            mContext.getContentResolver().update(Constants.CONTENT_URI, values,
                    "pos=?",
                    new String[] {
                            Integer.toString(rowId)
                    });
        }
    }

    /**
     * Refreshes each stored slot from its source. BOOKMARK rows are looked up by id at
     * BOOKMARKS_URI, and QUICKACCESS rows are looked up by url at QUICKACCESS_URI. Rows of any
     * other type, and rows whose source lookup finds nothing, are left as they are. The instance
     * lock is held for the whole pass, and queryItems takes the same lock again, which is allowed
     * because Java monitors are reentrant.
     */
    public void  updateItemFromObserver() {
        Log.d(TAG,"DatabaseHelper updateItemFromObserver");

        synchronized (this) {
            int bookmarkId;
            int position;
            int type;
            String url;

            Cursor quickCursor = null;
            Cursor cursor = null;

            try {
                cursor = queryItems();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Closes the previous iteration's lookup cursor before a new one is
                        // assigned, so at most one lookup cursor is open at a time.
                        if (quickCursor != null) {
                            quickCursor.close();
                            quickCursor = null;
                        }

                        // Indexes follow queryItems' column order, not the table's.
                        position = cursor.getInt(4);
                        bookmarkId = cursor.getInt(0);
                        url = cursor.getString(1);
                        type = cursor.getInt(3);

                        if (type == Constants.Type.BOOKMARK) {
                            String where = "_ID = ?";
                            String[] whereArgs = new String[] {
                                String.valueOf(bookmarkId)
                            };
                            String[] projection = {
                                    "_ID",
                                    "URL",
                                    "TITLE",
                                    "FAVICON",
                                    "CREATED",
                                    "type",
                                    "MODIFIED",
                                    "TOUCH_ICON"
                            };

                            quickCursor = mContext.getContentResolver().query(
                                    Constants.BOOKMARKS_URI, projection, where,
                                    whereArgs, null);
                            if (quickCursor != null
                                    && quickCursor.moveToFirst()) {
                                // Index 0 is _ID, 1 is URL and 2 is TITLE in the projection above.
                                // The colour starts at -1 and is replaced only when FAVICON (index
                                // 3) holds data.
                                BookmarkEdgeItem item = BookmarkEdgeItem
                                        .create(quickCursor.getLong(0),
                                                quickCursor.getString(1),
                                                quickCursor.getString(2), Constants.Type.BOOKMARK,
                                                position, -1);

                                // Index 7 is TOUCH_ICON in this projection.
                                if (quickCursor.getBlob(7) != null
                                        && quickCursor.getBlob(7).length > 0) {
                                    item.setTouchIcon(quickCursor.getBlob(7));
                                }

                                if (quickCursor.getBlob(3) != null
                                        && quickCursor.getBlob(3).length > 0) {
                                    int dominantColor = Utils.identifyDominantColor(quickCursor.getBlob(3));
                                    item.setDominantColor(dominantColor);
                                }

                                // Writes back to the same slot, so an item keeps its position
                                // while its content is refreshed.
                                updateItemFromPanel(position, item);
                            }
                        } else if (type == Constants.Type.QUICKACCESS) {
                            String where = "url = ?";
                            String[] whereArgs = new String[] {
                                url
                            };
                            String[] projection = {
                                    "_id",
                                    "url",
                                    "title",
                                    "touchicon",
                                    "dominant"
                            };

                            quickCursor = mContext.getContentResolver().query(
                                    Constants.QUICKACCESS_URI, projection,
                                    where, whereArgs, null);
                            if (quickCursor != null
                                    && quickCursor.moveToFirst()) {
                                // In this projection, index 3 is touchicon and index 4 is
                                // dominant. The colour comes straight from the source, and no
                                // favicon is read.
                                BookmarkEdgeItem item = BookmarkEdgeItem
                                        .create(quickCursor.getLong(0),
                                                quickCursor.getString(1),
                                                quickCursor.getString(2), Constants.Type.QUICKACCESS,
                                                position, quickCursor.getInt(4));

                                if (quickCursor.getBlob(3) != null
                                        && quickCursor.getBlob(3).length > 0) {
                                    item.setTouchIcon(quickCursor.getBlob(3));
                                }

                                updateItemFromPanel(position, item);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (quickCursor != null) {
                    quickCursor.close();
                }
            }
        }
    }

    /**
     * Counts the rows the provider returns for an unfiltered query. Returns 0 for a null cursor or
     * a SQLiteException.
     */
    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mContext.getContentResolver().query(
                    Constants.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "getCount " + count);
        return count;
    }

    /**
     * Deletes every row in the table directly in one transaction. Failures are only logged, and
     * the transaction is rolled back.
     */
    public void clearItem() {
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                if (db != null) {
                    db.beginTransaction();
                    db.delete("bookmark", null, null);
                    db.setTransactionSuccessful();
                }
            } catch (SQLiteConstraintException sce) {
                Log.e(TAG, sce.getMessage());
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes the row in one slot directly. Zero deleted rows is logged as an error but is not
     * reported to the caller.
     */
    public void deleteItemByPos(int pos) {
        Log.d(TAG, "deletePositionTableByPos pos=" + pos);
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                if (db != null) {
                    db.beginTransaction();
                    int delRows = db.delete("bookmark",
                            "pos=?",
                            new String[] {
                                String.valueOf(pos)
                            });

                    db.setTransactionSuccessful();
                    // The check comes after setTransactionSuccessful, so a no-op delete still
                    // commits.
                    if (delRows <= 0) {
                        Log.e(TAG, "deletePositionTableByPos is failed");
                    }
                }
            } catch (SQLiteConstraintException sce) {
                Log.e(TAG, sce.getMessage());
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Rejects negative positions before writing, for example position -1 throws. addSelectedItem
     * itself does no such check.
     */
    public long addSingleItem(BookmarkEdgeItem item) throws IllegalArgumentException {
        Log.i(TAG, "addSingleItem : position = " + item.getPosition() + " title=" + item.getTitle());
        if (item.getPosition() < 0) {
            throw new IllegalArgumentException("The position was wrong. position="
                    + item.getPosition());
        }
        return addSelectedItem(item);
    }

    /**
     * Insert-or-overwrite by slot. The return value means different things on the two paths. A
     * fresh slot returns the new row id from insert. An occupied slot returns the updated-row
     * count from updatePosition. For example, if slot 3 is taken, insert throws, the row at pos 3
     * is rewritten, and rc is 1. A non-unique SQLite failure in insert returns INVALID_RECORD_ID
     * with no update.
     */
    public long addSelectedItem(BookmarkEdgeItem item) {
        ContentValues cv = new ContentValues();
        cv.put("pos", item.getPosition());
        cv.put("id", item.getId());
        cv.put("url", item.getUrl());
        cv.put("title", item.getTitle());
        cv.put("type", item.getType());
        cv.put("favicon", item.getFaviconToBlob());
        cv.put("touchicon", item.getTouchIconToBlob());
        cv.put("dominant", item.getDominantColor());

        long rc;
        try {
            rc = insert("bookmark", cv, true);
        } catch (IllegalArgumentException e) {
            // If an IllegalArgumentException is thrown that means there was a unique key collision,
            // so the update should be performed
            rc = updatePosition(item);
        }

        return rc;
    }

}
