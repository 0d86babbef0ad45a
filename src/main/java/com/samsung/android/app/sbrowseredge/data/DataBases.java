/*
 * Defines the name and columns of the SQLite table that stores the selected edge bookmarks, plus
 * the statement that creates it.
 */
package com.samsung.android.app.sbrowseredge.data;

import android.provider.BaseColumns;

public class DataBases {
    public static final class Bookmark implements BaseColumns {

        public static final String _TABLE = "bookmark";
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String FAVICON = "favicon";
        public static final String TOUCHICON = "touchicon";
        public static final String TYPE = "type";
        public static final String POS = "pos";
        public static final String DOMINANT = "dominant";

        /**
         * pos is the primary key, so the table holds at most one row per panel slot. The creation
         * order differs from the fixed column indices that loadSelectedItems reads, so those reads
         * depend on the query's projection. dominant defaults to the same fallback color that
         * BookmarkEdgeItem.getDominantColor returns.
         */
        public static final String _CREATE =
                "create table " + _TABLE + "("
                        + POS + " integer primary key, "
                        + ID + " integer, "
                        + URL + " text, "
                        + TITLE + " text, "
                        + FAVICON + " blob, "
                        + TYPE + " integer, "
                        + TOUCHICON + " blob, "
                        + DOMINANT + " integer default -4539718"
                        + "); ";
    }
}
