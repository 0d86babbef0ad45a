/*
 * Only update and disabled broadcasts reach hooks; an update with no ids calls nothing.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the edge host SDK's provider base class: turns the host's broadcasts into the
 * onUpdate and onDisabled hooks.
 */
public class SlookCocktailProvider extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SlookCocktailManager.ACTION_COCKTAIL_UPDATE.equals(action)) {
            int[] ids = intent.getIntArrayExtra(SlookCocktailManager.EXTRA_COCKTAIL_IDS);
            if (ids != null && ids.length > 0) {
                onUpdate(context, SlookCocktailManager.getInstance(context), ids);
            }
        } else if (SlookCocktailManager.ACTION_COCKTAIL_DISABLED.equals(action)) {
            onDisabled(context);
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }

    public void onDisabled(Context context) {
    }
}
