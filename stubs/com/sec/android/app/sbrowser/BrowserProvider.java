package com.sec.android.app.sbrowser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the browser, another app on the phone: an in-memory SQLite provider of its
 * bookmarks (path "bookmarks") and quick-access sites (path "pintab"), whichever of its
 * authorities it is installed under. Every change is told to both URIs that the edge app watches.
 */
public class BrowserProvider extends ContentProvider {
    public static final String AUTHORITIES = "com.sec.android.app.sbrowser;"
            + "com.sec.android.app.sbrowser.browser;com.sec.android.app.sbrowser.quickaccesspinned";
    private static final Uri[] WATCHED_URIS = {
            Uri.parse("content://com.sec.android.app.sbrowser/bookmarks"),
            Uri.parse("content://com.sec.android.app.sbrowser.quickaccesspinned/pintab")
    };

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory SQLite database, so these rows last only as long
        // as the process, unlike the browser's stored bookmarks and pinned sites.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table bookmarks(_ID integer primary key, URL text, TITLE text, "
                        + "FAVICON blob, CREATED integer, type integer, MODIFIED integer, "
                        + "TOUCH_ICON blob, FOLDER integer default 0)");
                db.execSQL("create table pintab(_id integer primary key, url text, title text, "
                        + "touchicon blob, dominant integer, position integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    private void notifyChanged() {
        for (Uri uri : WATCHED_URIS) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChanged();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChanged();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
