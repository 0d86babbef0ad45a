/*
 * Sends usage and status log entries as broadcasts, but only when the device's survey-mode
 * floating feature flag is on. Each of the four entry points reads that flag on its first call
 * into the shared static sLogEnabled and reuses the cached result afterwards. Every entry is a
 * ContentValues with app_id and feature, plus extra and value when present. The single-entry
 * methods choose between a status action and a feature-use action by the feature code. The
 * multi-entry methods always send an array under the same "data" extra with one multi-status
 * action.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

public class AppLogging {
    private static final String LOG_TAG = "AppLogging";

    /**
     * Once set to 1 or 2 the flag is never read again, so a change in the feature value is seen
     * only by a new process.
     */
    private static int sLogEnabled = 0; // 0 : init, 1 : logging ON, 2 : logging OFF
    /**
     * Feature codes sent with the app-status action rather than the feature-use action; matching
     * is exact and case-sensitive.
     */
    private static String[] sStausFeatureString = {"0023", "0024"};

    /**
     * app_id is the caller's package name. A null or empty extra is left out, and value is added
     * only when it is 0 or more, so -1 means "no value". For example, feature "0023" with extra ""
     * and value -1 gives only app_id and feature, sent with the status action.
     */
    public static void insertLog(Context ctx, String feature, String extra, long value) {

        if (sLogEnabled == 0) {
            boolean isSurveyModeOff = !SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
            if (isSurveyModeOff) {
                Log.d(LOG_TAG, "insertLog() sLogEnabled is" + sLogEnabled);
                sLogEnabled = 2;
            } else {
                Log.d(LOG_TAG, "insertLog() sLogEnabled is" + sLogEnabled);
                sLogEnabled = 1;
            }
        }

        if (sLogEnabled == 1) {
            ContentValues values = new ContentValues();

            String feature_id = ctx.getPackageName();

            values.put("app_id", feature_id);
            values.put("feature", feature);

            if (extra != null && extra.length() > 0) {
                values.put("extra", extra);
            }

            if (value > -1) {
                values.put("value", value);
            }

            Intent intent = new Intent();
            boolean isStausFeature = false;
            for (String temp : sStausFeatureString) {
                if (temp.equals(feature)) {
                    isStausFeature = true;
                }
            }
            // A feature matching neither code takes the feature-use action, and so does a null
            // feature, since equals(null) is false.
            if (isStausFeature) {
                intent.setAction("com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY");
            } else {
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            }
            intent.putExtra("data", values);
            // The explicit package limits delivery of the broadcast to receivers in that one
            // package.
            intent.setPackage("com.samsung.android.providers.context");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * feature, extra and value are parallel arrays read by the same index. When logging is on,
     * extra and value must be at least as long as feature, or ArrayIndexOutOfBoundsException is
     * thrown. An empty feature array still sends a broadcast carrying an empty array.
     */
    public static void insertMultipleStatusLog(Context ctx, String[] feature, String[] extra, long[] value){

        if (sLogEnabled == 0) {
            boolean isSurveyModeOff = !SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
            if (isSurveyModeOff) {
                Log.d(LOG_TAG, "insertMultipleStatusLog() sLogEnabled is" + sLogEnabled);
                sLogEnabled = 2;
            } else {
                Log.d(LOG_TAG, "insertMultipleStatusLog() sLogEnabled is" + sLogEnabled);
                sLogEnabled = 1;
            }
        }

        if (sLogEnabled == 1) {

            ContentValues[] values = new ContentValues[feature.length];

            String feature_id = ctx.getPackageName();
            for(int i=0; i<feature.length; i++){
                values[i] = new ContentValues();
                values[i].put("app_id", feature_id);
                values[i].put("feature", feature[i]);
                if (extra[i] != null && extra[i].length() > 0) {
                    values[i].put("extra", extra[i]);
                }

                if (value[i] > -1) {
                    values[i].put("value", value[i]);
                }
            }

            Intent intent = new Intent();
            intent.setAction("com.samsung.android.providers.context.log.action.REPORT_MULTI_APP_STATUS_SURVEY");
            // The ContentValues array goes in as a Parcelable array extra, unlike the single
            // ContentValues of insertLog.
            intent.putExtra("data", values);
            intent.setPackage("com.samsung.android.providers.context");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Same as the other insertLog, except app_id comes from feature_id instead of the package
     * name; ctx is used only to send the broadcast.
     */
    public static void insertLog(Context ctx, String feature_id, String feature, String extra, long value) {

        if (sLogEnabled == 0) {
            boolean isSurveyModeOff = !SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
            if (isSurveyModeOff) {
                Log.d(LOG_TAG, "insertLog() mLogEnabled is" + sLogEnabled);
                sLogEnabled = 2;
            } else {
                Log.d(LOG_TAG, "insertLog() mLogEnabled is" + sLogEnabled);
                sLogEnabled = 1;
            }
        }

        if (sLogEnabled == 1) {
            ContentValues values = new ContentValues();
            values.put("app_id", feature_id);
            values.put("feature", feature);

            if (extra != null && extra.length() > 0) {
                values.put("extra", extra);
            }

            if (value > -1) {
                values.put("value", value);
            }

            Intent intent = new Intent();
            boolean isStausFeature = false;
            for (String temp : sStausFeatureString) {
                if (temp.equals(feature)) {
                    isStausFeature = true;
                }
            }
            if (isStausFeature) {
                intent.setAction("com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY");
            } else {
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            }
            intent.putExtra("data", values);
            intent.setPackage("com.samsung.android.providers.context");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Multi-entry variant that puts the caller's appID on every entry; the parallel-array length
     * rules of the other overload apply.
     */
    public static void insertMultipleStatusLog(Context ctx, String appID, String[] feature, String[] extra, long[] value) {

        if (sLogEnabled == 0) {
            boolean isSurveyModeOff = !SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
            if (isSurveyModeOff) {
                Log.d(LOG_TAG, "insertMultipleStatusLog() mLogEnabled is" + sLogEnabled);
                sLogEnabled = 2;
            } else {
                Log.d(LOG_TAG, "insertMultipleStatusLog() mLogEnabled is" + sLogEnabled);
                sLogEnabled = 1;
            }
        }

        if (sLogEnabled == 1) {

            ContentValues[] values = new ContentValues[feature.length];

            for(int i=0; i<feature.length; i++){
                values[i] = new ContentValues();
                values[i].put("app_id", appID);
                values[i].put("feature", feature[i]);
                if (extra[i] != null && extra[i].length() > 0) {
                    values[i].put("extra", extra[i]);
                }

                if (value[i] > -1) {
                    values[i].put("value", value[i]);
                }
            }

            Intent intent = new Intent();
            intent.setAction("com.samsung.android.providers.context.log.action.REPORT_MULTI_APP_STATUS_SURVEY");
            intent.putExtra("data", values);
            intent.setPackage("com.samsung.android.providers.context");
            ctx.sendBroadcast(intent);
        }
    }
}
