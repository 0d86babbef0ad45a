/*
 * Drives the dialog of AlertDialogActivity. Its texts switch on the brand system property, and the
 * positive button starts the store page for the browser. The negative button asks every enabled
 * panel to open, and the panel shows its help when nothing is stored. Any dismissal finishes the
 * activity. Dialogs are read from Robolectric's record of the latest one shown, which in each test
 * is the one its activity showed.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import static com.samsung.android.app.sbrowseredge.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.TestSupport;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {
    /**
     * A system property name; tearDown clears it so the other tests see the default texts.
     */
    private static final String BRAND = "CscFeature_Common_ReplaceSecBrandAsGalaxy";
    private Application mContext;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(BRAND);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadOpensTheStoreAndCloses() {
        AlertDialogActivity activity = Robolectric.setupActivity(AlertDialogActivity.class);
        assertEquals(mContext.getString(R.string.settings_alert_dialog_title),
                shadowOf(dialog()).getTitle().toString());
        assertEquals(mContext.getString(R.string.download_internet_message),
                shadowOf(dialog()).getMessage().toString());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling before the checks lets anything the click queued on the main looper run.
        idle();

        assertTrue(activity.isFinishing());
        // The next activity started for a result carries the store's product URI for the browser
        // package.
        assertEquals("samsungapps://ProductDetail/com.sec.android.app.sbrowser",
                shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void theBrandFlagChangesTitleAndMessage() {
        System.setProperty(BRAND, "true");
        Robolectric.setupActivity(AlertDialogActivity.class);

        assertEquals(mContext.getString(R.string.settings_alert_dialog_title_internet),
                shadowOf(dialog()).getTitle().toString());
        assertEquals(mContext.getString(R.string.download_internet_message_japan),
                shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void cancelReopensEveryPanelWithItsHelpWhenNothingIsStored() {
        // The panel is enabled before the activity and with nothing stored, so the negative button
        // has a panel to open and that panel's help must show.
        int panelId = TestSupport.enablePanel(mContext);
        SlookCocktailManager host = SlookCocktailManager.getInstance(mContext);
        AlertDialogActivity activity = Robolectric.setupActivity(AlertDialogActivity.class);

        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // isCocktailBarOpenRequested records the open request made through the host.
        assertTrue(host.getPanel(panelId).isCocktailBarOpenRequested());
        assertEquals(View.VISIBLE, host.getHelpView(panelId).getVisibility());
    }

    @Test
    public void anyDismissalCloses() {
        AlertDialogActivity activity = Robolectric.setupActivity(AlertDialogActivity.class);

        // Dismissing without pressing a button still finishes the activity.
        dialog().dismiss();
        idle();

        assertTrue(activity.isFinishing());
    }
}
