/*
 * Drives the grid settings screen under Robolectric. Each test seeds the browser's content
 * provider, the stored choices in DatabaseHelper and the column preference, then starts the
 * activity through a kept ActivityController. It then acts on the screen through clicks, drags,
 * menu items and lifecycle calls. Helpers read the screen back as plain data: rows() flattens the
 * available ListView into title strings with "#" for headers, and cell() and slot() reach single
 * buttons in the list and in the chosen GridLayout. Seeding must happen before open() or start(),
 * because the screen reads the browser and stored choices when it starts.
 */
package com.samsung.android.app.sbrowseredge.settings;

import static com.samsung.android.app.sbrowseredge.StartPanelExample.addBookmark;
import static com.samsung.android.app.sbrowseredge.StartPanelExample.addQuickAccess;
import static com.samsung.android.app.sbrowseredge.StartPanelExample.installBrowser;
import static com.samsung.android.app.sbrowseredge.TestSupport.drag;
import static com.samsung.android.app.sbrowseredge.TestSupport.idle;
import static com.samsung.android.app.sbrowseredge.TestSupport.idleFor;
import static com.samsung.android.app.sbrowseredge.TestSupport.item;
import static com.samsung.android.app.sbrowseredge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.DragEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.TestSupport;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeDataManager;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.cocktailbar.SemAbsCocktailLoadablePanel;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsGridActivityTest {
    /**
     * Application context shared by the seeding helpers and the assertions, fetched again after
     * each reset.
     */
    private Application mContext;
    /**
     * Kept from the last start() so a test can pause the activity or push a configuration change
     * after opening it.
     */
    private ActivityController<SettingsGridActivity> mController;

    @Before
    public void setUp() {
        // Runs before the application is fetched; every test then builds its own browser data,
        // stored choices and preferences.
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** A browser with two quick-access sites and five bookmarks in folder 0, one in folder 1. */
    private void browser() {
        // Without this call the screen shows the download dialog instead of the lists, as the
        // dialog tests below rely on.
        installBrowser(mContext);
        // The last argument orders the quick-access sites: Mail at 0 comes before Search at 1 in
        // every expected row, and Maps at 2 later follows both.
        addQuickAccess(mContext, 1, "Search", "https://search.example.net/", 1);
        addQuickAccess(mContext, 2, "Mail", "https://mail.example.net/", 0);
        // Titles go in unsorted while the expected rows list them alphabetically. Ids follow array
        // order, so Echo is 1, Alpha 2, Delta 3, Charlie 4 and Bravo 5, and the store() calls
        // reuse these ids.
        String[] titles = {"Echo", "Alpha", "Delta", "Charlie", "Bravo"};
        for (int i = 0; i < titles.length; i++) {
            addBookmark(mContext, i + 1, titles[i], "https://" + titles[i].toLowerCase() + ".example.org/");
        }
        // A bookmark in folder 1, inserted straight through the provider; it appears in no
        // expected row, so only folder 0 feeds the list.
        ContentValues other = new ContentValues();
        other.put("_ID", 9);
        other.put("TITLE", "Elsewhere");
        other.put("URL", "https://elsewhere.example.org/");
        other.put("FOLDER", 1);
        mContext.getContentResolver().insert(Constants.BOOKMARKS_URI, other);
    }

    /**
     * Saves a chosen item at slot pos with the same URL scheme browser() uses. A matching id and
     * title stands for a browser bookmark already chosen, and an id the browser lacks, such as 77,
     * stands for one it no longer has.
     */
    private void store(long id, String title, int pos) {
        DatabaseHelper.getInstance(mContext).addSingleItem(
                item(id, "https://" + title.toLowerCase() + ".example.org/", title, 1, pos));
    }

    /**
     * Written before open() so the screen reads it at start; commit() writes synchronously.
     */
    private void setColumns(int columns) {
        mContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putInt("bookmark_edge_column_number", columns).commit();
    }

    /**
     * -1 means no column count has been saved.
     */
    private int savedColumns() {
        return mContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getInt("bookmark_edge_column_number", -1);
    }

    /** Starts the screen and waits until it has read the browser. */
    private SettingsGridActivity open(boolean fromPanel) {
        // The adapter is only set once the screen has loaded the browser data, so setup() alone is
        // not enough.
        SettingsGridActivity activity = start(fromPanel);
        ListView list = activity.findViewById(R.id.settings_list_view);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private SettingsGridActivity start(boolean fromPanel) {
        // setup() runs the activity through create, start and resume; the FromPanel extra is what
        // open(true) changes.
        mController = Robolectric.buildActivity(SettingsGridActivity.class,
                new Intent(mContext, SettingsGridActivity.class).putExtra("FromPanel", fromPanel)).setup();
        return mController.get();
    }

    private SettingsGridActivity.AvailableAdapter adapter(SettingsGridActivity activity) {
        ListView list = activity.findViewById(R.id.settings_list_view);
        return (SettingsGridActivity.AvailableAdapter) list.getAdapter();
    }

    /** The available list, a string a row: "#" for a section header, else the row's titles. */
    private List<String> rows(SettingsGridActivity activity) {
        SettingsGridActivity.AvailableAdapter adapter = adapter(activity);
        List<String> rows = new ArrayList<String>();
        // Each position is either a section header, which getItem returns as null, or a row
        // holding one map.
        for (int position = 0; position < adapter.getCount(); position++) {
            Map<String, List<BookmarkEdgeItem>> row = adapter.getItem(position);
            if (row == null) {
                rows.add("#");
                continue;
            }
            StringBuilder titles = new StringBuilder();
            // Only the map's first value is read, since each row holds a single list of items;
            // titles are joined by spaces in display order.
            for (BookmarkEdgeItem item : row.values().iterator().next()) {
                titles.append(titles.length() == 0 ? "" : " ").append(item.getTitle());
            }
            rows.add(titles.toString());
        }
        return rows;
    }

    /** Cell of the available list, as the list shows it. */
    private BookmarkEdgeSettingItemButton cell(SettingsGridActivity activity, int position, int column) {
        ListView list = activity.findViewById(R.id.settings_list_view);
        // getView with no view to reuse builds a fresh row, and layOut measures it so cell
        // visibility reflects the column count.
        View row = adapter(activity).getView(position, null, list);
        TestSupport.layOut(row);
        // Cells carry 1-based string tags, so column 0 is found by tag "1".
        return (BookmarkEdgeSettingItemButton) row.findViewWithTag(String.valueOf(column + 1));
    }

    private BookmarkEdgeSettingItemButton slot(SettingsGridActivity activity, int index) {
        GridLayout grid = activity.findViewById(R.id.selected_list);
        return (BookmarkEdgeSettingItemButton) grid.getChildAt(index);
    }

    private String slotTitle(SettingsGridActivity activity, int index) {
        // An empty slot has no item and reads back as null.
        BookmarkEdgeItem item = slot(activity, index).getItem();
        return item == null ? null : item.getTitle();
    }

    private Menu menu(SettingsGridActivity activity) {
        // The PopupMenu only supplies a Menu instance; the activity creates and prepares it as its
        // options menu, so titles reflect the current column state.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.selected_list)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void openingListsQuickAccessThenBookmarksWithoutTheChosenOnes() {
        browser();
        // Charlie is titles[3], hence id 4; stored at slot 5 it must drop out of the bookmarks
        // section.
        store(4, "Charlie", 5);

        SettingsGridActivity activity = open(false);

        // One column by default gives four cells a row, each section gets a header, and Elsewhere
        // from folder 1 is absent.
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Delta Echo"), rows(activity));
        assertEquals("Charlie", slotTitle(activity, 5));
        // Slot 0 stays hidden while only the right column shows, and the fourth cell, index 3, is
        // shown.
        assertEquals(View.GONE, slot(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, cell(activity, 3, 3).getVisibility());
    }

    @Test
    public void twoSavedColumnsShowTheLeftColumnAndThreeCellsARow() {
        browser();
        setColumns(2);

        SettingsGridActivity activity = open(false);

        // Two columns leave three cells a row, so the bookmarks split into Alpha Bravo Charlie and
        // Delta Echo, and the fourth cell is hidden.
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Charlie", "Delta Echo"), rows(activity));
        assertEquals(View.GONE, cell(activity, 3, 3).getVisibility());
        assertEquals(View.VISIBLE, slot(activity, 0).getVisibility());
    }

    @Test
    public void withoutTheBrowserADialogOffersTheDownload() {
        // No installBrowser() here, so the screen offers the download.
        SettingsGridActivity activity = start(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.settings_alert_dialog_title),
                shadowOf(dialog).getTitle().toString());

        // The positive button both finishes the screen and starts an activity whose data names the
        // browser package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("samsungapps://ProductDetail/com.sec.android.app.sbrowser", store.getDataString());
    }

    @Test
    public void cancellingTheDownloadClosesTheScreen() {
        SettingsGridActivity activity = start(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // Cancelling finishes the screen but starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingAnAvailableItemFillsTheRightColumnFirstThenOpensTheLeft() {
        browser();
        store(4, "Charlie", 5);
        SettingsGridActivity activity = open(false);

        // Row 3 is the bookmarks row, so each click takes its current first cell: Alpha, then
        // Bravo, Delta and Echo as the row shifts left.
        cell(activity, 3, 0).performClick();
        // Slot 5 already holds Charlie, so the next slot, 6, takes Alpha.
        assertEquals("Alpha", slotTitle(activity, 6));
        assertEquals(List.of("#", "Mail Search", "#", "Bravo Delta Echo"), rows(activity));

        cell(activity, 3, 0).performClick();
        cell(activity, 3, 0).performClick();
        // With Alpha, Bravo and Delta in slots 6 to 8 the left column is still hidden.
        assertEquals(View.GONE, slot(activity, 0).getVisibility());
        cell(activity, 3, 0).performClick();

        // Echo fills slot 9, the last of the right column, and only then does the left column
        // open, so the menu item reads as remove.
        assertEquals("Echo", slotTitle(activity, 9));
        assertEquals(View.VISIBLE, slot(activity, 0).getVisibility());
        assertEquals(mContext.getString(R.string.settings_remove),
                menu(activity).findItem(R.id.change_column).getTitle().toString());
    }

    @Test
    public void tappingWhenAllTenSlotsAreFullShowsTheMaximum() {
        browser();
        // Ids 20 to 29 are both in the browser and stored at slots 0 to 9, filling all ten.
        for (int i = 0; i < 10; i++) {
            addBookmark(mContext, 20 + i, "Kept " + i, "https://kept" + i + ".example.org/");
            store(20 + i, "Kept " + i, i);
        }
        setColumns(2);
        SettingsGridActivity activity = open(false);

        // Row 1 is the quick-access row, whose first cell is Mail.
        cell(activity, 1, 0).performClick();

        assertEquals(mContext.getString(R.string.maximum_task_popup, 10), ShadowToast.getTextOfLatestToast());
        // Mail stays in the list, so a full grid turns the tap away with the toast.
        assertEquals("Mail", cell(activity, 1, 0).getItem().getTitle());
    }

    @Test
    public void droppingAnAvailableItemOnAnEmptySlotPutsItThere() {
        browser();
        SettingsGridActivity activity = open(false);
        BookmarkEdgeSettingItemButton mail = cell(activity, 1, 0);

        // The long click starts the drag; only the drop event is then sent, to slot 8.
        assertTrue(mail.performLongClick());
        drag(slot(activity, 8), DragEvent.ACTION_DROP);

        assertEquals("Mail", slotTitle(activity, 8));
        // With Mail gone, Search alone fills the quick-access row, and five bookmarks at four a
        // row leave Echo on a second row.
        assertEquals(List.of("#", "Search", "#", "Alpha Bravo Charlie Delta", "Echo"), rows(activity));
    }

    @Test
    public void removingAChosenItemPutsItBackInItsSectionInOrder() {
        browser();
        store(4, "Charlie", 5);
        store(2, "Alpha", 6);
        SettingsGridActivity activity = open(false);

        // Two ways to remove: a click on the chosen slot itself, and a click on a slot's delete
        // child.
        slot(activity, 5).performClick();
        slot(activity, 6).findViewById(R.id.delete).performClick();

        assertEquals(null, slotTitle(activity, 5));
        assertEquals(null, slotTitle(activity, 6));
        // Both return to the bookmarks section in title order, and the stored table ends empty.
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Charlie Delta", "Echo"), rows(activity));
        assertEquals(0, DatabaseHelper.getInstance(mContext).getCount());
    }

    @Test
    public void removingAnItemTheBrowserNoLongerHasOnlyEmptiesTheSlot() {
        browser();
        // Id 77 is not in the browser, so the removed item has no section to go back to and the
        // lists stay as browser() built them.
        store(77, "Gone", 7);
        SettingsGridActivity activity = open(false);

        slot(activity, 7).performClick();

        assertEquals(null, slotTitle(activity, 7));
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Charlie Delta", "Echo"), rows(activity));
    }

    @Test
    public void draggingAChosenSlotOverAnotherReordersAndStoresTheOrder() {
        browser();
        store(4, "Charlie", 5);
        store(2, "Alpha", 6);
        store(1, "Echo", 7);
        SettingsGridActivity activity = open(false);

        // Echo, stored at slot 7, is long-clicked and dragged over slot 5; the test advances 250
        // after each event before checking.
        assertTrue(slot(activity, 7).performLongClick());
        drag(slot(activity, 5), DragEvent.ACTION_DRAG_ENTERED);
        idleFor(250);
        drag(slot(activity, 5), DragEvent.ACTION_DRAG_ENDED);
        idleFor(250);

        // Entering slot 5 puts Echo there and moves Charlie from 5 to 6 and Alpha from 6 to 7.
        assertEquals("Echo", slotTitle(activity, 5));
        assertEquals("Charlie", slotTitle(activity, 6));
        assertEquals("Alpha", slotTitle(activity, 7));
        // The first stored item is Echo at position 5, so the new order reached DatabaseHelper.
        List<BookmarkEdgeItem> stored = DatabaseHelper.getInstance(mContext).getAllItems();
        assertEquals("Echo", stored.get(0).getTitle());
        assertEquals(5, stored.get(0).getPosition());
        assertEquals("Alpha", stored.get(2).getTitle());
    }

    @Test
    public void theColumnMenuItemAddsAndRemovesTheLeftColumnAndUpCloses() {
        browser();
        SettingsGridActivity activity = open(false);
        Menu menu = menu(activity);

        // With one column showing, the item adds the left column; the same menu object's title
        // changes to remove, and bookmark rows drop to three cells.
        activity.onOptionsItemSelected(menu.findItem(R.id.change_column));
        assertEquals(View.VISIBLE, slot(activity, 0).getVisibility());
        assertEquals(mContext.getString(R.string.settings_remove),
                menu.findItem(R.id.change_column).getTitle().toString());
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Charlie", "Delta Echo"), rows(activity));

        // A second selection takes the left column away again.
        activity.onOptionsItemSelected(menu.findItem(R.id.change_column));
        assertEquals(View.GONE, slot(activity, 0).getVisibility());
        assertEquals(mContext.getString(R.string.settings_add_column),
                menu.findItem(R.id.change_column).getTitle().toString());

        // android.R.id.home, the up button, finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingCollapsesAnEmptyRightColumnSavesAndUpdatesThePanel() {
        browser();
        // enablePanel returns the id used below to read the panel's view.
        int panelId = TestSupport.enablePanel(mContext);
        // Alpha, id 2, sits at slot 1 in the left column while the right column holds nothing.
        store(2, "Alpha", 1);
        setColumns(2);
        open(false);

        // Pausing is when the screen saves: the column count drops to 1 and Alpha moves from slot
        // 1 to slot 6, five slots on.
        mController.pause();

        assertEquals(1, savedColumns());
        List<BookmarkEdgeItem> stored = DatabaseHelper.getInstance(mContext).getAllItems();
        assertEquals(1, stored.size());
        assertEquals(6, stored.get(0).getPosition());
        GridLayout panel = SlookCocktailManager.getInstance(mContext).getView(panelId)
                .findViewById(R.id.panel_layout);
        // The panel's view follows the saved layout: slot 1 hidden and Alpha shown at slot 6.
        assertEquals(View.GONE, panel.getChildAt(1).getVisibility());
        assertEquals("Alpha", ((com.samsung.android.app.sbrowseredge.edgepanel.BookmarkEdgeItemButton)
                panel.getChildAt(6)).getBookmarkItem().getTitle());
    }

    @Test
    public void backFromThePanelInPortraitReopensThePanel() {
        browser();
        int panelId = TestSupport.enablePanel(mContext);
        // open(true) sets FromPanel; the test relies on the default test configuration being
        // portrait.
        SettingsGridActivity activity = open(true);

        activity.onBackPressed();
        // Advances 150 before the panel is checked for an open request.
        idleFor(150);

        SemAbsCocktailLoadablePanel panel = SlookCocktailManager.getInstance(mContext).getPanel(panelId);
        assertTrue(panel.isCocktailBarOpenRequested());
    }

    @Test
    public void aBrowserChangeReloadsBothSectionsAndRefreshesThePanel() {
        browser();
        TestSupport.enablePanel(mContext);
        SettingsGridActivity activity = open(false);

        // New rows go into the browser's provider while the screen is open, and the screen is
        // expected to reload both sections.
        addQuickAccess(mContext, 3, "Maps", "https://maps.example.net/", 2);
        addBookmark(mContext, 10, "Foxtrot", "https://foxtrot.example.org/");
        // Polls, since the reload is not finished when the inserts return.
        waitFor(() -> String.join(" ", rows(activity)).contains("Foxtrot"));

        assertEquals(List.of("#", "Mail Search Maps", "#", "Alpha Bravo Charlie Delta", "Echo Foxtrot"),
                rows(activity));
        // Other broadcasts may be sent too, so every one is scanned for the refresh action.
        boolean refresh = false;
        for (Intent intent : shadowOf(mContext).getBroadcastIntents()) {
            refresh |= "com.samsung.android.app.sbrowseredge.action.panel_refresh".equals(intent.getAction());
        }
        assertTrue(refresh);
    }

    @Test
    public void withNothingAvailableTheNoItemsViewShowsAndAnimates() {
        installBrowser(mContext);
        // Pausing the choreographer ties frames to the clock that idleFor advances, so the fade
        // can be sampled at set times.
        ShadowChoreographer.setPaused(true);
        SettingsGridActivity activity = open(false);
        ImageView icon = activity.findViewById(R.id.no_items_icon);
        TextView text = activity.findViewById(R.id.settings_no_shortcuts);
        TextView detail = activity.findViewById(R.id.settings_no_shortcuts_detail);
        assertEquals(mContext.getString(R.string.settings_no_shortcuts), text.getText().toString());
        assertEquals(mContext.getString(R.string.settings_no_shortcuts_detail), detail.getText().toString());

        assertEquals(View.GONE, activity.findViewById(R.id.settings_list_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_no_items_container).getVisibility());
        // 50 into the fade the icon and text are still fully transparent.
        idleFor(50);
        assertEquals(0, icon.getImageAlpha());
        assertEquals(0f, text.getAlpha(), 0f);

        // 100 steps of 20 advance 2000 in all, by which time the icon is at 255, the text fully
        // opaque and its translation back at 0.
        for (int frame = 0; frame < 100; frame++) {
            idleFor(20);
        }
        assertEquals(255, icon.getImageAlpha());
        assertEquals(1f, text.getAlpha(), 0f);
        assertEquals(0f, text.getTranslationY(), 0f);
    }

    @Test
    public void aDensityChangeRebuildsTheLayoutKeepingTheChoice() {
        browser();
        store(4, "Charlie", 5);
        SettingsGridActivity activity = open(false);
        View grid = activity.findViewById(R.id.selected_list);

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Doubling densityDpi forces a configuration change; the grid is a new view afterwards,
        // yet the choice, the lists and the hidden progress bar come back as before.
        config.densityDpi = config.densityDpi * 2;
        mController.configurationChange(config);

        assertNotSame(grid, activity.findViewById(R.id.selected_list));
        assertEquals("Charlie", slotTitle(activity, 5));
        assertEquals(List.of("#", "Mail Search", "#", "Alpha Bravo Delta Echo"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        View container = activity.findViewById(R.id.settings_container);
        // One column uses settings_grid_width; adding the left column switches the container to
        // settings_grid_width_min.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.settings_grid_width),
                container.getLayoutParams().width);
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.change_column));
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.settings_grid_width_min),
                container.getLayoutParams().width);
    }
}
