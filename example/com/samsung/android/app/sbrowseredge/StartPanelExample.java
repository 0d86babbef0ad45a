/*
 * Runs the panel once under Robolectric and prints what it shows. installBrowser registers the
 * browser's content provider and a launchable main activity, and the two add helpers seed bookmark
 * and quick-access rows through the content resolver. The host singleton then enables
 * CocktailProvider. installBrowser has to run before the inserts, because they reach only the
 * provider it creates. The main looper is idled after enabling, so whatever enabling queued there
 * has run before the grid is read.
 */
package com.samsung.android.app.sbrowseredge;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;

import com.samsung.android.app.sbrowseredge.edgepanel.BookmarkEdgeItemButton;
import com.samsung.android.app.sbrowseredge.edgepanel.CocktailProvider;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.sec.android.app.sbrowser.BrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the phone, and this does the edge host's part only. It installs the
 * browser stand-in with a few bookmarks and quick-access sites, enables the panel for
 * CocktailProvider through the host stand-in, and prints what the panel then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPanelExample {
    /** Installs the browser as the phone has it: its provider and its launchable main activity. */
    public static void installBrowser(Context context) {
        // Creating the provider under BrowserProvider.AUTHORITIES registers it with the resolver,
        // which is where both insert helpers land.
        Robolectric.buildContentProvider(BrowserProvider.class).create(BrowserProvider.AUTHORITIES);
        ComponentName main = new ComponentName("com.sec.android.app.sbrowser",
                "com.sec.android.app.sbrowser.SBrowserMainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN filter with LAUNCHER and DEFAULT lets intent queries for the browser resolve to
        // this activity. A test that skips installBrowser gets the download dialog when it taps a
        // filled slot.
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Bookmark columns take upper-case keys, unlike the quick-access ones, and FOLDER is always 0
     * here. The explicit _ID is what a later update can select on; the rename test uses _ID = 1.
     */
    public static Uri addBookmark(Context context, long id, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("_ID", id);
        values.put("TITLE", title);
        values.put("URL", url);
        values.put("FOLDER", 0);
        return context.getContentResolver().insert(Constants.BOOKMARKS_URI, values);
    }

    /**
     * Quick-access rows take lower-case keys, a position and a fixed opaque dominant colour, and
     * the row URI from the resolver is returned as is.
     */
    public static Uri addQuickAccess(Context context, long id, String title, String url, int position) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("url", url);
        values.put("dominant", 0xFF3366CC);
        values.put("position", position);
        return context.getContentResolver().insert(Constants.QUICKACCESS_URI, values);
    }

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        installBrowser(context);
        addBookmark(context, 1, "News", "https://news.example.org/");
        addBookmark(context, 2, "Weather", "https://m.weather.example.com/");
        addQuickAccess(context, 1, "Search", "https://www.search.example.net/", 0);

        SlookCocktailManager host = SlookCocktailManager.getInstance(context);
        // The returned id is the handle that getView and getHelpView take for this panel.
        int id = host.enableCocktail(new ComponentName(context, CocktailProvider.class));
        shadowOf(Looper.getMainLooper()).idle();

        GridLayout grid = host.getView(id).findViewById(R.id.panel_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            BookmarkEdgeItemButton slot = (BookmarkEdgeItemButton) grid.getChildAt(i);
            // A slot without an item prints empty, and a slot that is not VISIBLE gets hidden
            // appended, e.g. slot 0: empty (hidden).
            System.out.println("slot " + i + ": " + (slot.getBookmarkItem() == null ? "empty"
                    : slot.getBookmarkItem().getTitle())
                    + (slot.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        // Child 0 sits in the left column, which shows only with two columns, so its visibility
        // gives the count.
        System.out.println("columns: " + (grid.getChildAt(0).getVisibility() == View.VISIBLE ? 2 : 1));
        System.out.println("help view: " + (host.getHelpView(id).getVisibility() == View.VISIBLE
                ? "visible" : "hidden"));
    }
}
