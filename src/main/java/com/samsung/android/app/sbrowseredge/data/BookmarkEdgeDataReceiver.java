/*
 * Listens for package removal broadcasts and, when the removed package matches
 * Constants.SBROWSER_NAME, pushes a panel refresh with the help view forced visible. The refresh
 * is built here directly. It does not consult the bookmark table or BookmarkEdgeDataManager, and
 * it looks up the panel ids anew on each call.
 */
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
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

public class BookmarkEdgeDataReceiver extends BroadcastReceiver {
    private static final String LOG = "BookmarkEdgeDataReceiver";
    
    /**
     * Package broadcasts carry a "package:" data URI, so the scheme-specific part is the package
     * name; this returns null when the intent has no data.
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
        
        // Both the fully-removed and the removed actions lead here, so one uninstall may refresh
        // the panel twice.
        if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Log.d(LOG, "package removed " + getPackageName(intent));
            String pkgName = getPackageName(intent);
            if (pkgName != null && pkgName.equals(Constants.SBROWSER_NAME)) {
                updatePanel(context);
            }
        }
    }
    
    /**
     * Mirrors BookmarkEdgeDataManager.updatePanel except that the help container is always VISIBLE
     * rather than chosen by row count.
     */
    private void updatePanel(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.ACTION_EXTRA_BOOKMARK_KEY, Constants.ACTION_EXTRA_PANEL_UPDATE);
        int edge_column_number = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, 1);
        bundle.putInt(Constants.EDGE_COLUMN_NUMBER, edge_column_number);
        
        RemoteViews helpView = new RemoteViews(context.getPackageName(), R.layout.cocktail_help_layout);
        helpView.setViewVisibility(R.id.edge_help_container, View.VISIBLE);
        
        float fontSize = Utils.helpDesTextSize * context.getResources().getDisplayMetrics().scaledDensity;
        float helpFontSize = Utils.limitTextSize(fontSize, context.getResources().getConfiguration().fontScale);
        helpView.setTextViewTextSize(R.id.help_desc_body1, TypedValue.COMPLEX_UNIT_PX, helpFontSize);
        
        
        SlookCocktailManager.CocktailInfo cocktailInfo = new SlookCocktailManager.CocktailInfo.Builder
                (bundle)
                .setHelpView(helpView)
                .build();

        ComponentName componentName = new ComponentName(context,
                Constants.PANEL_PROVIDER);
        // Only the first panel id is updated; an empty array means no panel is placed, and nothing
        // is sent.
        int[] cocktailIds =  SlookCocktailManager.getInstance(context).getCocktailIds(componentName);
        if (cocktailIds.length > 0) {
            SlookCocktailManager.getInstance(context).updateCocktail(cocktailIds[0], cocktailInfo);
        }
    }

}
