/*
 * Shows a two-button alert dialog and ends the activity whenever that dialog goes away. The
 * download button calls Utils.callGalaxyApps. The cancel button calls openCocktailPanel, which
 * sends one CocktailInfo to every panel id registered for CocktailProvider. That info carries a
 * help view only when the database holds no items. In both button handlers the work runs after
 * finish(), through a posted Runnable.
 */
package com.samsung.android.app.sbrowseredge.edgepanel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.util.Constants;
import com.samsung.android.app.sbrowseredge.util.Utils;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager.CocktailInfo;

public class AlertDialogActivity extends Activity {

    /**
     * Set to this activity in onCreate; the posted Runnables read it after finish() has been
     * called, and the download path casts it back to Activity.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        mContext = this;

        String title = getResources().getString(R.string.settings_alert_dialog_title);
        String meassage = getResources().getString(R.string.download_internet_message);

        // When the flag is set, both the title and the message switch to the alternate strings;
        // otherwise the defaults loaded above are kept.
        if (Utils.isReplaceSecBrandAsGalaxy()) {
            title = getResources().getString(R.string.settings_alert_dialog_title_internet);
            meassage = getResources().getString(R.string.download_internet_message_japan);
        }

        builder.setTitle(title);
        builder.setMessage(meassage);
        builder.setPositiveButton(getResources().getString(R.string.settings_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is finished first, and the follow-up work is posted to a
                        // Handler on the current thread's looper, so it runs after this click
                        // callback has returned.
                        AlertDialogActivity.this.finish();
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.callGalaxyApps((Activity) mContext);
                            }
                        });
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.settings_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogActivity.this.finish();
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                openCocktailPanel();
                            }
                        });
                    }
                });
        // Any other dismissal, such as the back key or a touch outside, also ends the activity, so
        // the activity does not outlive its dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialogActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Builds one CocktailInfo whose data bundle asks the panel to open, and pushes it to each
     * registered panel id.
     */
    private void openCocktailPanel(){
        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(getBaseContext());
        int[] cockIds = cocktailManager.getCocktailIds(new ComponentName(this, CocktailProvider.class));

        Bundle data = new Bundle();
        data.putString(Constants.ACTION_EXTRA_BOOKMARK_KEY, Constants.ACITON_EXTRA_OPEN_PANEL);
        CocktailInfo cockInfo;
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        // With stored items, the info carries only the open-panel data; with none, a help layout
        // is attached and its body text is sized in pixels, clamped by font scale.
        if (helper.getCount() > 0) {
            cockInfo = new CocktailInfo.Builder(data).build();
        } else {
            RemoteViews helpView = new RemoteViews(getPackageName(), R.layout.cocktail_help_layout);
            // For example, if helpDesTextSize were 14 and scaledDensity 3.0, this gives 42 px
            // before Utils.limitTextSize applies the font-scale limit.
            float currentSizeInPixel = Utils.helpDesTextSize * mContext.getResources().getDisplayMetrics().scaledDensity;
            float textSize = Utils.limitTextSize(currentSizeInPixel,
                    mContext.getResources().getConfiguration().fontScale);
            helpView.setTextViewTextSize(R.id.help_desc_body1,TypedValue.COMPLEX_UNIT_PX,textSize);

            cockInfo = new CocktailInfo.Builder(data).setHelpView(helpView).build();
        }

        // Every id receives the same info; if no panel is registered, the array is empty and
        // nothing is sent.
        for (int id : cockIds) {
            SlookCocktailManager.getInstance(this).updateCocktail(id, cockInfo);
        }
    }
}
