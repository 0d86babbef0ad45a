/*
 * Writes the set-up and each event to the Android log under one tag. ISALoggingDelegate declares
 * the getter for a screen id.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.app.Application;
import android.util.Log;

/**
 * Survey (analytics) events of the screens. The analytics service behind it is not rebuilt: its
 * plainest stand-in is the log, which gets the set-up and each event with its screen, id and
 * value.
 */
public class SALogging {
    private static final String TAG = "SALogging";

    public interface ISALoggingDelegate {
        String getScreenID();
    }

    /**
     * Logs the package name together with the fixed tracking id and UI version from
     * SALoggingConstants.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize " + application.getPackageName() + " trackingId="
                + SALoggingConstants.TRACKING_ID + " uiVersion=" + SALoggingConstants.UI_VERSION);
    }

    public static void sendEventLog(String screenId, String eventId) {
        // An event sent without a value is logged with value -1.
        sendEventLog(screenId, eventId, -1);
    }

    public static void sendEventLog(String screenId, String eventId, long value) {
        Log.i(TAG, "event screen=" + screenId + " id=" + eventId + " value=" + value);
    }
}
