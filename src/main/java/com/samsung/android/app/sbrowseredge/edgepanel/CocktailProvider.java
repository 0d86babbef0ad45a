/*
 * Receives broadcasts and update callbacks for the edge panel, and pushes panel content through
 * SlookCocktailManager. onReceive ignores intents without an action. It handles three custom
 * actions: two of them re-render the panel through updatePanel, and the third sends only the help
 * view. updatePanel reads the column count from the "pref" preferences and attaches a help view
 * whose container is shown only when the database is empty. It then updates the first panel id
 * registered under Constants.PANEL_PROVIDER. onUpdate first binds CocktailBookmarkPanel to the
 * panel, then refreshes database items, then runs updatePanel.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager.CocktailInfo;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

/*
 * CocktailProvider.
 * the class that registers the cocktail
 */

public class CocktailProvider extends SlookCocktailProvider {
    private final String TAG = getClass().getSimpleName();
    /**
     * These fields are overwritten on every update, so nothing here carries from one broadcast to
     * the next.
     */
    private RemoteViews helpView;
    private float currentSizeInPixel;
    private float textSize;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that are null or have no action never reach the superclass handling.
        if (intent != null && intent.getAction() != null) {
            super.onReceive(context, intent);
            String intentAction = intent.getAction();
            if (Constants.ACTION_EXTRA_PANEL_UPDATE.equals(intentAction)) {
                Log.d(TAG, "onReceive ACTION_EXTRA_PANEL_UPDATE");
                updatePanel(context);
            } else if (Constants.ACTION_EXTRA_PANEL_REFRESH.equals(intentAction)) {
                DatabaseHelper.getInstance(context).updateItemFromObserver();
                updatePanel(context);
            } else if (Constants.ACTION_EXTRA_PANEL_UPDATE_HELPVIEW.equals(intentAction)) {
                // Sends an empty data bundle with only the help view, so unlike updatePanel it
                // carries no bookmark key and no column count.
                Bundle data = new Bundle();
                DatabaseHelper helper = DatabaseHelper.getInstance(context);
                helpView = new RemoteViews(context.getPackageName(), R.layout.cocktail_help_layout);

                // For example, if helpDesTextSize were 14 at a scaledDensity of 2.5, this yields
                // 35 px, which limitTextSize then bounds using the font scale.
                currentSizeInPixel = Utils.helpDesTextSize * context.getResources().getDisplayMetrics().scaledDensity;
                Log.i(TAG,"currentSizeInPixel"+currentSizeInPixel);
                textSize = Utils.limitTextSize(currentSizeInPixel,
                        context.getResources().getConfiguration().fontScale);
                helpView.setTextViewTextSize(R.id.help_desc_body1, TypedValue.COMPLEX_UNIT_PX, textSize);

                // The help container is hidden as soon as at least one item is stored, and shown
                // when the count is zero.
                if (helper.getCount() > 0) {
                    helpView.setViewVisibility(R.id.edge_help_container, View.GONE);
                } else {
                    helpView.setViewVisibility(R.id.edge_help_container, View.VISIBLE);
                }
                CocktailInfo info = new CocktailInfo.Builder(data).setHelpView(helpView).build();

                ComponentName name = new ComponentName(context,
                        Constants.PANEL_PROVIDER);
                int[] ids = SlookCocktailManager.getInstance(context).getCocktailIds(name);
                // Only the first registered panel instance, if there is one, is updated.
                if (ids.length > 0) {
                    SlookCocktailManager.getInstance(context).updateCocktail(ids[0], info);
                }
            }
        }
    }

    /**
     * First attaches CocktailBookmarkPanel by component name to the first supplied id. It then
     * refreshes database items and pushes the update data through updatePanel.
     */
    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        Log.d(TAG, "onUpdate");

        CocktailInfo info;
        ComponentName cn = new ComponentName(context.getPackageName(),
                CocktailBookmarkPanel.class.getName());
        info = new CocktailInfo.Builder(cn).build();

        SlookCocktailManager.getInstance(context).updateCocktail(cocktailIds[0], info);
        DatabaseHelper.getInstance(context).updateItemFromObserver();
        updatePanel(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        super.onDisabled(context);
    }

    /**
     * Packs the update action and column count into the data bundle, and attaches a help view
     * sized and shown the same way as in the help-view action.
     */
    private void updatePanel(Context context) {
        Bundle data = new Bundle();
        data.putString(Constants.ACTION_EXTRA_BOOKMARK_KEY,
                Constants.ACTION_EXTRA_PANEL_UPDATE);
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The column count defaults to 1 when the preference has never been written.
        int columns = pref.getInt(Constants.BOOKMARK_EDGE_COLUMN_NUMBER, 1);
        data.putInt(Constants.EDGE_COLUMN_NUMBER, columns);

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        helpView = new RemoteViews(context.getPackageName(), R.layout.cocktail_help_layout);

        currentSizeInPixel = Utils.helpDesTextSize * context.getResources().getDisplayMetrics().scaledDensity;
        Log.i(TAG,"currentSizeInPixel"+currentSizeInPixel);
        textSize = Utils.limitTextSize(currentSizeInPixel,
                context.getResources().getConfiguration().fontScale);
        helpView.setTextViewTextSize(R.id.help_desc_body1, TypedValue.COMPLEX_UNIT_PX, textSize);

        if (helper.getCount() > 0) {
            helpView.setViewVisibility(R.id.edge_help_container, View.GONE);
        } else {
            helpView.setViewVisibility(R.id.edge_help_container, View.VISIBLE);
        }
        CocktailInfo info = new CocktailInfo.Builder(data).setHelpView(helpView).build();

        ComponentName name = new ComponentName(context,
                Constants.PANEL_PROVIDER);
        // Ids are looked up under Constants.PANEL_PROVIDER rather than a class literal.
        int[] ids = SlookCocktailManager.getInstance(context).getCocktailIds(name);
        // As with the help-view action, only the first registered panel id, if any, receives the
        // update.
        if (ids.length > 0) {
            SlookCocktailManager.getInstance(context).updateCocktail(ids[0], info);
        }

    }

}
