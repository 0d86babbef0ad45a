package com.samsung.android.cocktailbar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the device framework's edge panel base class. The host creates the panel with
 * (context, cocktailContext) and calls its hooks; a click in the bar sends the pending intent,
 * and a request to open the bar is kept so it can be read.
 */
public abstract class SemAbsCocktailLoadablePanel {
    private boolean mCocktailBarOpenRequested;

    public SemAbsCocktailLoadablePanel(Context context, Context cocktailContext) {
    }

    public void onCreate() {
    }

    public abstract View getView();

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onReceiveContentInfo(Bundle bundle) {
    }

    public void onConfigurationChanged(Configuration config, Bundle extraConfiguration) {
    }

    public void requestCocktailBarOpen() {
        mCocktailBarOpenRequested = true;
    }

    public boolean isCocktailBarOpenRequested() {
        return mCocktailBarOpenRequested;
    }

    public void performOnClickInCocktailBar(View view, PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e("SemAbsCocktailLoadablePanel", "pending intent cancelled", e);
        }
    }
}
