/*
 * Checks that the package receiver toggles the panel's help view. One stored item hides the help
 * once the panel is enabled, and removing the browser package shows it again. The receiver is
 * called directly, and the main looper is then idled so that anything it queued there runs before
 * the check.
 */
package com.samsung.android.app.sbrowseredge.data;

import static com.samsung.android.app.sbrowseredge.TestSupport.idle;
import static com.samsung.android.app.sbrowseredge.TestSupport.item;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.samsung.android.app.sbrowseredge.StartPanelExample;
import com.samsung.android.app.sbrowseredge.TestSupport;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkEdgeDataReceiverTest {
    private Application mContext;
    private int mPanelId;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
        StartPanelExample.installBrowser(mContext);
        // One stored item keeps the help hidden at start, which gives the removal something to
        // change.
        DatabaseHelper.getInstance(mContext).addSingleItem(item(1, "https://a.example.org/", "A", 1, 5));
        mPanelId = TestSupport.enablePanel(mContext);
    }

    private int help() {
        return SlookCocktailManager.getInstance(mContext).getHelpView(mPanelId).getVisibility();
    }

    /** As the system delivers it: Robolectric's manifest reader drops the filter's data scheme. */
    private void receive(Intent intent) {
        new BookmarkEdgeDataReceiver().onReceive(mContext, intent);
        idle();
    }

    @Test
    public void removingTheBrowserShowsThePanelsHelp() {
        assertEquals(View.GONE, help());

        // The data URI names the browser's own package, which is what triggers the change.
        receive(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.sec.android.app.sbrowser")));

        assertEquals(View.VISIBLE, help());
    }

    @Test
    public void anotherPackageOrNoActionDoesNothing() {
        // Neither a different package nor an intent without an action may show the help.
        receive(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.other")));
        receive(new Intent().setData(Uri.parse("package:com.sec.android.app.sbrowser")));

        assertEquals(View.GONE, help());
    }
}
