/*
 * Maps every resolver call straight onto the bookmark table of the DatabaseHelper singleton,
 * whatever the URI's path: query, insert, update and delete all hit that one table with the
 * caller's selection. The database is fetched on each call, so nothing is opened until the first
 * operation.
 */
package com.samsung.android.app.sbrowseredge.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The panel's stored items at Constants.CONTENT_URI: the bookmark table of DatabaseHelper. A null
 * projection gives every column in the table's declared order.
 */
public class BookmarkEdgeDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No grouping or having clause is applied; the selection and sort order pass through as
        // given.
        return getDatabase().query(DataBases.Bookmark._TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getDatabase().insert(DataBases.Bookmark._TABLE, null, values);
        // The new row id is appended to the caller's URI. SQLiteDatabase.insert gives -1 when no
        // row is inserted, and that value is appended the same way.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(DataBases.Bookmark._TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(DataBases.Bookmark._TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
