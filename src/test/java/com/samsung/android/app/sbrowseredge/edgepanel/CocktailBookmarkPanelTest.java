/*
 * Drives the whole panel through the host singleton under Robolectric. It covers enabling and
 * refreshing from the browser, what each slot draws, and taps routed to the browser, the settings
 * or the download dialog. It also covers dragging to reorder or to the bin, the limits on long
 * presses, and reloading texts for a new locale. Each test resets process state, optionally
 * installs the browser and stores items by position through DatabaseHelper, then enables the
 * panel. It reads slots by grid child index, which equals the stored position. Broadcasts the app
 * sent are read back from the shadow application to check which panel actions went out.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import static com.samsung.android.app.sbrowseredge.StartPanelExample.addBookmark;
import static com.samsung.android.app.sbrowseredge.StartPanelExample.installBrowser;
import static com.samsung.android.app.sbrowseredge.TestSupport.drag;
import static com.samsung.android.app.sbrowseredge.TestSupport.idle;
import static com.samsung.android.app.sbrowseredge.TestSupport.idleFor;
import static com.samsung.android.app.sbrowseredge.TestSupport.item;
import static com.samsung.android.app.sbrowseredge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.TestSupport;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.settings.SettingsGridActivity;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CocktailBookmarkPanelTest {
    private Application mContext;
    private SlookCocktailManager mHost;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
        mHost = SlookCocktailManager.getInstance(mContext);
    }

    private GridLayout grid(int id) {
        return mHost.getView(id).findViewById(R.id.panel_layout);
    }

    private BookmarkEdgeItemButton slot(int id, int index) {
        return (BookmarkEdgeItemButton) grid(id).getChildAt(index);
    }

    /**
     * Returns null for a slot that holds no item.
     */
    private String title(int id, int index) {
        BookmarkEdgeItem item = slot(id, index).getBookmarkItem();
        return item == null ? null : item.getTitle();
    }

    private boolean helpShown(int id) {
        return mHost.getHelpView(id).getVisibility() == View.VISIBLE;
    }

    private void store(BookmarkEdgeItem item) {
        DatabaseHelper.getInstance(mContext).addSingleItem(item);
    }

    /**
     * Writes the column count the panel reads from the pref file. commit is synchronous, so the
     * next update already sees the new value.
     */
    private void setColumns(int columns) {
        mContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putInt("bookmark_edge_column_number", columns).commit();
    }

    /**
     * Collects the action of every broadcast sent so far in this test, in the order they were
     * sent.
     */
    private List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(mContext).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * The stored title News is replaced by the browser's current title for bookmark id 1, both in
     * slot 7 and in the table.
     */
    @Test
    public void enablingRefreshesStoredItemsFromTheBrowserAndHidesTheHelp() {
        installBrowser(mContext);
        addBookmark(mContext, 1, "News today", "https://news.example.org/");
        store(item(1, "https://news.example.org/", "News", 1, 7));

        int id = TestSupport.enablePanel(mContext);

        assertNotNull(mHost.getPanel(id));
        assertEquals("News today", title(id, 7));
        assertEquals("News today", DatabaseHelper.getInstance(mContext).getAllItems().get(0).getTitle());
        assertFalse(helpShown(id));
        // the saved column count is 1 by default: the left column is hidden
        assertEquals(View.GONE, slot(id, 0).getVisibility());
        assertEquals(View.VISIBLE, slot(id, 5).getVisibility());
    }

    @Test
    public void enablingWithNothingStoredShowsTheHelp() {
        installBrowser(mContext);
        int id = TestSupport.enablePanel(mContext);

        assertTrue(helpShown(id));
        assertNull(title(id, 5));
    }

    /**
     * Native graphics mode makes bitmap drawing real, so the pixel reads below see drawn colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void updateFillsSlotsWithTouchIconOrTintedLetter() {
        installBrowser(mContext);
        BookmarkEdgeItem withIcon = item(1, "https://news.example.org/", "News", 1, 7);
        withIcon.setTouchIcon(TestSupport.icon(0xFF00AA00));
        store(withIcon);
        // Type 2 with a tint and no icon shows a letter; the host after m. gives S.
        BookmarkEdgeItem letter = BookmarkEdgeItem.create(2, "https://m.search.example.net/", "Search", 2, 0,
                0xFF3366CC);
        store(letter);
        store(item(3, "https://other.example.org/", "Other", 0, 8));
        // Two columns make slot 0, in the left column, visible.
        setColumns(2);

        int id = TestSupport.enablePanel(mContext);

        assertEquals(View.VISIBLE, slot(id, 0).getVisibility());
        TextView dominant = slot(id, 0).findViewById(R.id.dominant_text);
        assertEquals(View.VISIBLE, dominant.getVisibility());
        assertEquals("S", dominant.getText().toString());
        ImageView icon = slot(id, 7).findViewById(R.id.favicon);
        // Type 1 with a touch icon shows the decoded icon itself, and its letter view is hidden.
        assertEquals(0xFF00AA00, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(View.GONE, slot(id, 7).findViewById(R.id.dominant_text).getVisibility());
        // Position 3 was never stored, so that slot stays empty.
        assertNull(title(id, 3));
        // any other type shows the add-tray glyph in the default colour, outside it stays clear
        Bitmap glyph = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Drawable drawable = ((ImageView) slot(id, 8).findViewById(R.id.favicon)).getDrawable();
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(glyph));
        assertEquals(0, glyph.getPixel(0, 0));
        assertEquals(mContext.getColor(R.color.icon_default_color), glyph.getPixel(24, 24));

        setColumns(1);
        // The panel_update broadcast makes the panel read the column count again. Going back to
        // one column hides slot 0.
        mContext.sendBroadcast(new Intent("com.samsung.android.app.sbrowseredge.action.panel_update"));
        idle();
        assertEquals(View.GONE, slot(id, 0).getVisibility());
    }

    /**
     * Updating the browser's bookmark through the resolver makes the app broadcast panel_refresh.
     * After idling, slot 5 shows the new title.
     */
    @Test
    public void browserChangeSendsRefreshAndTheSlotShowsTheNewTitle() {
        installBrowser(mContext);
        addBookmark(mContext, 1, "News", "https://news.example.org/");
        store(item(1, "https://news.example.org/", "News", 1, 5));
        int id = TestSupport.enablePanel(mContext);
        // Clearing earlier broadcasts means the refresh found below came from this update.
        shadowOf(mContext).clearBroadcastIntents();

        ContentValues values = new ContentValues();
        values.put("TITLE", "Renamed");
        mContext.getContentResolver().update(Constants.BOOKMARKS_URI, values, "_ID = ?",
                new String[] {"1"});
        idle();

        assertTrue(actions().contains("com.samsung.android.app.sbrowseredge.action.panel_refresh"));
        assertEquals("Renamed", title(id, 5));
    }

    /**
     * With the survey property set, a tap starts the browser's main activity on the item's URL
     * with two boolean extras. A broadcast to the context-provider package also carries a data
     * ContentValues, whose feature field is checked.
     */
    @Test
    public void tappingAFilledSlotOpensItsUrlInTheBrowserAndLogsWithSurveyMode() {
        System.setProperty(TestSupport.SURVEY_MODE, "true");
        installBrowser(mContext);
        store(item(1, "https://news.example.org/", "News", 1, 5));
        int id = TestSupport.enablePanel(mContext);

        slot(id, 5).performClick();
        idle();

        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://news.example.org/", started.getDataString());
        assertEquals("com.sec.android.app.sbrowser.SBrowserMainActivity", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB", false));
        assertTrue(started.getBooleanExtra("isGear", false));
        Intent log = null;
        // The last broadcast addressed to that package is kept, in case several were sent.
        for (Intent intent : shadowOf(mContext).getBroadcastIntents()) {
            if ("com.samsung.android.providers.context".equals(intent.getPackage())) {
                log = intent;
            }
        }
        assertEquals("0206", ((ContentValues) log.getParcelableExtra("data")).getAsString("feature"));
    }

    /**
     * An empty slot and the edit text both start SettingsGridActivity; only the slot's intent is
     * checked for the FromPanel flag.
     */
    @Test
    public void tappingAnEmptySlotOrEditOpensTheSettings() {
        installBrowser(mContext);
        int id = TestSupport.enablePanel(mContext);

        slot(id, 6).performClick();
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(SettingsGridActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FromPanel", false));

        mHost.getView(id).findViewById(R.id.edit).performClick();
        started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(SettingsGridActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Without installBrowser, a tap on a filled slot starts AlertDialogActivity instead of the
     * browser.
     */
    @Test
    public void tappingWithoutTheBrowserOpensTheDownloadDialog() {
        store(item(1, "https://news.example.org/", "News", 1, 5));
        int id = TestSupport.enablePanel(mContext);

        slot(id, 5).performClick();

        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * A long press starts a drag and shows the bin. Entering slot 6 and ending the drag swaps A
     * and B on screen. The new order is stored off the main looper, so waitFor polls until B is
     * the first stored row, at position 5.
     */
    @Test
    public void draggingASlotOntoAnotherReordersAndStoresTheOrder() {
        installBrowser(mContext);
        store(item(1, "https://a.example.org/", "A", 1, 5));
        store(item(2, "https://b.example.org/", "B", 1, 6));
        int id = TestSupport.enablePanel(mContext);

        assertTrue(slot(id, 5).performLongClick());
        assertEquals(View.VISIBLE, mHost.getView(id).findViewById(R.id.recyclebin).getVisibility());
        drag(slot(id, 6), DragEvent.ACTION_DRAG_ENTERED);
        // idleFor(250) advances the looper clock so that tasks posted with delays up to 250 ms
        // run.
        idleFor(250);
        drag(slot(id, 6), DragEvent.ACTION_DRAG_ENDED);
        idleFor(250);

        assertEquals("B", title(id, 5));
        assertEquals("A", title(id, 6));
        waitFor(() -> "B".equals(DatabaseHelper.getInstance(mContext).getAllItems().get(0).getTitle()));
        assertEquals(5, DatabaseHelper.getInstance(mContext).getAllItems().get(0).getPosition());
    }

    /**
     * Broadcasts of all three panel actions before any panel exists leave no effect. A panel
     * enabled afterwards with an empty table still shows its help.
     */
    @Test
    public void updatesBeforeAnyPanelIsEnabledAreDropped() {
        installBrowser(mContext);
        for (String action : new String[] {"panel_update", "panel_refresh", "panel_update_helpview"}) {
            mContext.sendBroadcast(new Intent("com.samsung.android.app.sbrowseredge.action." + action));
        }
        idle();

        assertTrue(helpShown(TestSupport.enablePanel(mContext)));
    }

    /**
     * Entering and then dropping on the bin deletes the item from the slot and the table and sends
     * panel_update_helpview. The help reappears because the table is now empty.
     */
    @Test
    public void droppingASlotOnTheBinDeletesItAndShowsTheHelp() {
        installBrowser(mContext);
        store(item(1, "https://a.example.org/", "A", 1, 5));
        int id = TestSupport.enablePanel(mContext);
        assertFalse(helpShown(id));

        assertTrue(slot(id, 5).performLongClick());
        View bin = mHost.getView(id).findViewById(R.id.recyclebin);
        drag(bin, DragEvent.ACTION_DRAG_ENTERED);
        drag(bin, DragEvent.ACTION_DROP);
        idleFor(250);

        assertNull(title(id, 5));
        assertEquals(0, DatabaseHelper.getInstance(mContext).getCount());
        assertTrue(actions().contains("com.samsung.android.app.sbrowseredge.action.panel_update_helpview"));
        assertTrue(helpShown(id));
    }

    /**
     * A long press on an empty slot is not consumed. On a locked secure keyguard a filled slot
     * refuses it too, and the bin stays hidden.
     */
    @Test
    public void longPressStartsNoDragOnAnEmptySlotOrASecureLockedKeyguard() {
        installBrowser(mContext);
        store(item(1, "https://a.example.org/", "A", 1, 5));
        int id = TestSupport.enablePanel(mContext);

        assertFalse(slot(id, 6).performLongClick());

        KeyguardManager keyguard = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        assertFalse(slot(id, 5).performLongClick());
        assertEquals(View.GONE, mHost.getView(id).findViewById(R.id.recyclebin).getVisibility());
    }

    @Test
    public void aNewLocaleReloadsTheEditAndRemoveTexts() {
        installBrowser(mContext);
        int id = TestSupport.enablePanel(mContext);
        TextView edit = mHost.getView(id).findViewById(R.id.edit);
        TextView remove = mHost.getView(id).findViewById(R.id.recyclebin_text);
        edit.setText("");
        remove.setText("");

        RuntimeEnvironment.setQualifiers("fr");
        Configuration config = mContext.getResources().getConfiguration();
        mHost.getPanel(id).onConfigurationChanged(config, null);

        assertEquals(mContext.getString(R.string.edit), edit.getText().toString());
        assertEquals(mContext.getString(R.string.settings_remove), remove.getText().toString());
    }
}
