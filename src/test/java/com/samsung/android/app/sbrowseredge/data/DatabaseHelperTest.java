/*
 * Exercises DatabaseHelper and BookmarkEdgeDataManager over a fresh database in each test. It
 * covers panel writes, the tint taken from a favicon, listener counts for the manager's changes,
 * the position check, saving and loading the selected set, and upgrading version 1 databases.
 * mChanges counts calls to the manager's selected-item listener. That listener is registered in
 * setUp, so every test counts from zero.
 */
package com.samsung.android.app.sbrowseredge.data;

import static com.samsung.android.app.sbrowseredge.TestSupport.icon;
import static com.samsung.android.app.sbrowseredge.TestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.app.sbrowseredge.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Application mContext;
    private DatabaseHelper mHelper;
    private BookmarkEdgeDataManager mManager;
    private int mChanges;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
        mHelper = DatabaseHelper.getInstance(mContext);
        mManager = BookmarkEdgeDataManager.getInstance(mContext);
        mManager.setOnSelectedItemChangedListener(() -> mChanges++);
    }

    @Test
    public void thePanelWritesCountsUpdatesAndDeletesItsItemsThroughTheProvider() {
        mHelper.updateItemFromPanel(5, BookmarkEdgeItem.create(1, "https://a.example.org/", "A", 1, 5, 0xFF112233));
        assertEquals(1, mHelper.getCount());

        // A second write to position 5 replaces the row with every field of the new item, so the
        // count stays at 1.
        mHelper.updateItemFromPanel(5, item(2, "https://b.example.org/", "B", 2, 5));
        List<BookmarkEdgeItem> items = mHelper.getAllItems();
        assertEquals(1, items.size());
        BookmarkEdgeItem stored = items.get(0);
        assertEquals(2, stored.getId());
        assertEquals("https://b.example.org/", stored.getUrl());
        assertEquals("B", stored.getTitle());
        assertEquals(2, stored.getType());
        assertEquals(5, stored.getPosition());

        mHelper.deleteItemFromPanel(5);
        assertEquals(0, mHelper.getCount());
    }

    @Test
    public void aFaviconsDominantColourBecomesTheStoredItemsTint() {
        BookmarkEdgeItem withFavicon = item(1, "https://a.example.org/", "A", 1, 5);
        withFavicon.setFavicon(icon(0xFF3366CC));
        mHelper.addSingleItem(withFavicon);

        assertEquals(0xFF3366CC, mHelper.getAllItems().get(0).getDominantColor());
    }

    /**
     * Traces the listener rule. A plain add notifies (1), and replacing at the same position
     * notifies again (2). The four-argument add called with (true, false) does not (still 2).
     * deleteByPosition with true notifies (3). deleteSelectedItems(true) empties the table without
     * notifying.
     */
    @Test
    public void choosingReplacingDeletingAndClearingTellTheListenerAsTheCodeSays() {
        mManager.addSelectedItem(5, item(1, "https://a.example.org/", "A", 1, 0));
        assertEquals(1, mChanges);
        // The item was created at position 0; adding it at 5 rewrites its position.
        assertEquals(5, mManager.getSelectedItem(5).getPosition());

        mManager.addSelectedItem(5, item(2, "https://b.example.org/", "B", 1, 0));
        assertEquals(2, mChanges);
        assertEquals("B", mHelper.getAllItems().get(0).getTitle());
        assertEquals(1, mHelper.getCount());

        mManager.addSelectedItem(6, item(3, "https://c.example.org/", "C", 1, 0), true, false);
        assertEquals(2, mChanges);

        mManager.deleteByPosition(5, true);
        assertEquals(3, mChanges);
        assertNull(mManager.getSelectedItem(5));
        assertEquals(1, mHelper.getCount());

        mManager.deleteSelectedItems(true);
        assertEquals(3, mChanges);
        assertEquals(0, mHelper.getCount());
    }

    @Test
    public void aNegativePositionIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> mHelper.addSingleItem(item(1, "https://a.example.org/", "A", 1, -1)));
        assertEquals(0, mHelper.getCount());
    }

    /**
     * After the selection is saved, deleted and loaded again, the item at 7 comes back with its
     * title, tint and both icons. The listener is told only once across all these steps.
     */
    @Test
    public void savingAndLoadingKeepIconsAndDominantColour() {
        BookmarkEdgeItem first = BookmarkEdgeItem.create(1, "https://a.example.org/", "A", 2, 0, 0xFF445566);
        first.setTouchIcon(icon(0xFF00AA00));
        first.setFavicon(icon(0xFFAA0000));
        mManager.addSelectedItem(7, first, false, false);
        mManager.saveSelectedItem();

        mManager.deleteSelectedItems(false);
        mManager.loadSelectedItems();

        BookmarkEdgeItem loaded = mManager.getSelectedItem(7);
        assertEquals(1, mChanges);
        assertEquals("A", loaded.getTitle());
        assertEquals(0xFF445566, loaded.getDominantColor());
        assertEquals(0xFF00AA00, loaded.getTouchIcon().getPixel(1, 1));
        assertEquals(0xFFAA0000, loaded.getFavicon().getPixel(1, 1));
    }

    /** Leaves a version 1 database holding one row titled A at position 6 in the given table. */
    private void versionOne(String columns, ContentValues row) {
        // Writing straight to the file that DatabaseHelper uses, and setting version 1, makes the
        // helper run its upgrade path on its next open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("SBrowserEdge.db"), null);
        old.execSQL("create table bookmark(" + columns + ")");
        row.put("pos", 6);
        row.put("title", "A");
        old.insert("bookmark", null, row);
        old.setVersion(1);
        old.close();
    }

    /**
     * A table without touchicon and dominant columns keeps its row through the upgrade. The
     * missing tint comes back as the fixed value the test pins.
     */
    @Test
    public void aVersionOneDatabaseIsUpgradedOnOpen() {
        versionOne("pos integer primary key, id integer, url text, title text, favicon blob, type integer",
                new ContentValues());

        List<BookmarkEdgeItem> items = mHelper.getAllItems();

        assertEquals(1, items.size());
        assertEquals("A", items.get(0).getTitle());
        assertEquals(6, items.get(0).getPosition());
        assertEquals(-4539718, items.get(0).getDominantColor());
    }

    /**
     * The old table here already has touchicon and dominant, and pos is no longer the primary key.
     * The rebuild still copies type, icon and tint unchanged.
     */
    @Test
    public void aVersionOneTableWithTouchIconsIsRebuiltKeepingEachColumn() {
        ContentValues row = new ContentValues();
        row.put("type", 2);
        row.put("touchicon", icon(0xFF00AA00));
        row.put("dominant", 0xFF445566);
        versionOne("pos integer, id integer, url text, title text, favicon blob, type integer, "
                + "touchicon blob, dominant integer", row);

        BookmarkEdgeItem loaded = mHelper.getAllItems().get(0);

        assertEquals("A", loaded.getTitle());
        assertEquals(2, loaded.getType());
        assertEquals(0xFF00AA00, loaded.getTouchIcon().getPixel(1, 1));
        assertEquals(0xFF445566, loaded.getDominantColor());
    }
}
