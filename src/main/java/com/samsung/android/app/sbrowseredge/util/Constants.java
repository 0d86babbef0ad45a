/*
 * Shared keys, numeric codes, content URIs and component names used across the app. Some URIs are
 * built by joining a content scheme onto a provider or package name, and one integer is derived
 * from another.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.net.Uri;

public class Constants {
    public static final String FEEDS_BROWSER_FLAG = "isGear";
    /**
     * Key and value that go together as a flag pair.
     */
    public static final boolean FEEDS_BROWSER_FLAG_VALUE = true;

    public static final String ACTIVE_EDGE_AREA = "active_edge_area";
    /**
     * Only the right-area value, 1, is defined here for the active_edge_area key.
     */
    public static final int ACTIVE_RIGHT_AREA = 1;

    public static final String BOOKMARK = "bookmark";
    public static final String EDGE_COLUMN_NUMBER = "edge_column_number";
    public static final String BOOKMARK_EDGE_COLUMN_NUMBER = "bookmark_edge_column_number";
    public static final String QUICKACCESS = "quickaccess";
    public static final String SHOW_BUTTON_BACKGROUND = "show_button_background";

    /**
     * Sentinel for an id that matches no record.
     */
    public static final int INVALID_ID = -999;

    public static final int SETTINGS_MAX_NUMBER_OF_COLUMNS = 4;
    /**
     * Derived as the maximum plus one, so 5.
     */
    public static final int SETTINGS_COLUMN_NUMBER = SETTINGS_MAX_NUMBER_OF_COLUMNS + 1;

    /**
     * The two panel action values are full names under the app package; the other entries in this
     * group are short keys.
     */
    public static final String ACTION_EXTRA_PANEL_REFRESH = "com.samsung.android.app.sbrowseredge.action.panel_refresh";
    public static final String ACITON_EXTRA_OPEN_PANEL = "open_panel";
    public static final String ACITON_EXTRA_PANEL_ACTIVE_AREA_CHANGED = "panel_active_area_changed";
    public static final String ACTION_EXTRA_BOOKMARK_KEY = "action_bookmark_key";
    public static final String ACTION_EXTRA_PANEL_UPDATE = "com.samsung.android.app.sbrowseredge.action.panel_update";
    public static final String ACTION_EXTRA_PANEL_UPDATE_HELPVIEW = "com.samsung.android.app.sbrowseredge.action.panel_update_helpview";

    public static final String PROVIDER_NAME = "com.samsung.android.app.sbrowseredge.data.BookmarkEdgeDataProvider";
    public static final String PANEL_PROVIDER = "com.samsung.android.app.sbrowseredge.edgepanel.CocktailProvider";

    /**
     * Uses the provider class name as the content authority; the browser URIs add a path to the
     * browser package, or a suffix to it for the pinned-tab authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+ PROVIDER_NAME);
    public static final String SBROWSER_NAME = "com.sec.android.app.sbrowser";
    public static final Uri BOOKMARKS_URI = Uri.parse("content://"+ SBROWSER_NAME+"/bookmarks");
    public static final Uri QUICKACCESS_URI = Uri.parse("content://"+ SBROWSER_NAME +".quickaccesspinned/pintab");

    public static final String PACKAGE = "com.samsung.android.app.sbrowseredge";
    public static final String SBROWSER_ACTIVITY_NAME = "com.sec.android.app.sbrowser.SBrowserMainActivity";

    /**
     * Integer type codes; their names clash with the outer string constants BOOKMARK and
     * QUICKACCESS, so callers must qualify which one they mean.
     */
    public static class Type {
        public static final int BOOKMARK = 1;
        public static final int QUICKACCESS = 2;
    }
}
