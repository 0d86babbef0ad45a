/*
 * Checks how AppLogging reports usage. With the survey-mode system property set, each call becomes
 * a broadcast to the context provider package with its values in a "data" extra; without it
 * nothing is broadcast. Sent intents are read back from the shadow application's broadcast list.
 */
package com.samsung.android.app.sbrowseredge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

import com.samsung.android.app.sbrowseredge.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLoggingTest {
    private Application mContext;

    @Before
    public void setUp() {
        TestSupport.resetProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withSurveyModeSingleLogsGoToTheContextProviderByKind() {
        // TestSupport.SURVEY_MODE names the system property that switches sending on.
        System.setProperty(TestSupport.SURVEY_MODE, "true");

        // The two calls differ in code, extra and value. The first is expected as an app status
        // report whose data holds exactly two values, one being the app id, and the second as a
        // feature report carrying its extra and value.
        AppLogging.insertLog(mContext, "0023", "", -1L);
        AppLogging.insertLog(mContext, "0206", "extra", 4L);

        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY",
                sent.get(0).getAction());
        assertEquals("com.samsung.android.providers.context", sent.get(0).getPackage());
        ContentValues status = sent.get(0).getParcelableExtra("data");
        assertEquals(mContext.getPackageName(), status.getAsString("app_id"));
        assertEquals(2, status.size());
        assertEquals("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY",
                sent.get(1).getAction());
        ContentValues feature = sent.get(1).getParcelableExtra("data");
        assertEquals("extra", feature.getAsString("extra"));
        assertEquals(Long.valueOf(4), feature.getAsLong("value"));
    }

    @Test
    public void withSurveyModeMultipleLogsGoInOneBroadcast() {
        System.setProperty(TestSupport.SURVEY_MODE, "true");

        // The arrays run in parallel, one entry per log; all go in one broadcast as a Parcelable
        // array in the same order, so index 1 holds the second code.
        AppLogging.insertMultipleStatusLog(mContext, new String[] {"0027", "0028"},
                new String[] {"", ""}, new long[] {3, 2});

        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.samsung.android.providers.context.log.action.REPORT_MULTI_APP_STATUS_SURVEY",
                sent.get(0).getAction());
        Parcelable[] values = sent.get(0).getParcelableArrayExtra("data");
        assertEquals(2, values.length);
        assertEquals("0028", ((ContentValues) values[1]).getAsString("feature"));
    }

    @Test
    public void withoutSurveyModeNothingIsSent() {
        // No property is set here, so both single and multiple logs are dropped.
        AppLogging.insertLog(mContext, "0206", "", -1L);
        AppLogging.insertMultipleStatusLog(mContext, new String[] {"0027"}, new String[] {""}, new long[] {1});

        assertTrue(shadowOf(mContext).getBroadcastIntents().isEmpty());
    }
}
