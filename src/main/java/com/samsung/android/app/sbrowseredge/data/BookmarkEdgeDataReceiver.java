package com.samsung.android.app.sbrowseredge.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

/**
 * Refreshes the edge panel when the single package checked in onReceive is uninstalled.
 */
public class BookmarkEdgeDataReceiver extends BroadcastReceiver {
    private static final String LOG = "BookmarkEdgeDataReceiver";
    
    /**
     * Package broadcasts carry a "package:<name>" data URI, so the scheme-specific part is the
     * package name. Returns null when the intent has no data.
     */
    String getPackageName(Intent intent) {
        Uri uri = intent.getData();
        return uri != null ? uri.getSchemeSpecificPart() : null;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        if(action == null || action.isEmpty()) {
            return;
        }
        
        // A full uninstall sends both actions, so updatePanel can run twice. Each run builds the
        // same panel state.
        if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Log.d(LOG, "package removed " + getPackageName(intent));
            String pkgName = getPackageName(intent);
            if (pkgName != null && pkgName.equals("com.sec.android.app.sbrowser")) {
                updatePanel(context);
            }
        }
    }
    
    /**
     * Uses the same bundle keys and font sizing as BookmarkEdgeDataManager.updatePanel, so keep
     * the two in step. Unlike that version, it shows the help container without checking the
     * database, and it looks up the cocktail ids on every call.
     */
    private void updatePanel(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action_bookmark_key", "com.samsung.android.app.sbrowseredge.action.panel_update");
        int edge_column_number = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("bookmark_edge_column_number", 1);
        bundle.putInt("edge_column_number", edge_column_number);
        
        RemoteViews helpView = new RemoteViews(context.getPackageName(), R.layout.cocktail_help_layout);
        helpView.setViewVisibility(R.id.edge_help_container, View.VISIBLE);
        
        float fontSize = Utils.helpDesTextSize * context.getResources().getDisplayMetrics().scaledDensity;
        float helpFontSize = Utils.limitTextSize(fontSize, context.getResources().getConfiguration().fontScale);
        helpView.setTextViewTextSize(R.id.help_desc_body1, TypedValue.COMPLEX_UNIT_PX, helpFontSize);
        
        
        SlookCocktailManager.CocktailInfo cocktailInfo = new SlookCocktailManager.CocktailInfo.Builder
                (bundle)
                .setHelpView(helpView)
                .build();

        ComponentName componentNames = new ComponentName(context,
                "com.samsung.android.app.sbrowseredge.edgepanel.CocktailProvider");
        int[] mCocktailIds =  SlookCocktailManager.getInstance(context).getCocktailIds(componentNames);
        if (mCocktailIds.length > 0) {
            SlookCocktailManager.getInstance(context).updateCocktail(mCocktailIds[0], cocktailInfo);
        }
    }

}
