package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.cocktailbar.SemAbsCocktailLoadablePanel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the edge host's SDK. The real host is a device service that draws the edge panels;
 * this one keeps, per panel id, the panel it bound and the help view it applied, so a start or a
 * test can read what the panel shows. enableCocktail and disableCocktail are the host's own
 * operations: they send the provider the host's broadcasts.
 */
public class SlookCocktailManager {
    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_DISABLED = "com.samsung.android.cocktail.action.COCKTAIL_DISABLED";
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";

    private static SlookCocktailManager sInstance;

    private final Context mContext;
    private final Map<Integer, ComponentName> mProviders = new LinkedHashMap<Integer, ComponentName>();
    private final SparseArray<SemAbsCocktailLoadablePanel> mPanels = new SparseArray<SemAbsCocktailLoadablePanel>();
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final SparseArray<View> mHelpViews = new SparseArray<View>();
    private int mNextId = 1;

    private SlookCocktailManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SlookCocktailManager(context);
        }
        return sInstance;
    }

    public int[] getCocktailIds(ComponentName provider) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, ComponentName> entry : mProviders.entrySet()) {
            if (entry.getValue().equals(provider)) {
                ids.add(entry.getKey());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * An info built from a ComponentName binds that panel class to the id; one built from a
     * Bundle hands the bundle to the bound panel. A help view is applied and kept per id.
     */
    public void updateCocktail(int cocktailId, CocktailInfo info) {
        if (info.mPanel != null) {
            SemAbsCocktailLoadablePanel old = mPanels.get(cocktailId);
            if (old != null) {
                old.onDestroy();
            }
            try {
                SemAbsCocktailLoadablePanel panel = (SemAbsCocktailLoadablePanel) Class
                        .forName(info.mPanel.getClassName())
                        .getConstructor(Context.class, Context.class)
                        .newInstance(mContext, mContext);
                panel.onCreate();
                mPanels.put(cocktailId, panel);
                mViews.put(cocktailId, panel.getView());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot load panel " + info.mPanel, e);
            }
        } else if (info.mContent != null && mPanels.get(cocktailId) != null) {
            mPanels.get(cocktailId).onReceiveContentInfo(info.mContent);
        }
        if (info.mHelpView != null) {
            mHelpViews.put(cocktailId, info.mHelpView.apply(mContext, null));
        }
    }

    /** The host's own operation: enables a panel of the provider and sends it the update. */
    public int enableCocktail(ComponentName provider) {
        int id = mNextId++;
        mProviders.put(id, provider);
        mContext.sendBroadcast(new Intent(ACTION_COCKTAIL_UPDATE).setComponent(provider)
                .putExtra(EXTRA_COCKTAIL_IDS, getCocktailIds(provider)));
        return id;
    }

    /** The host's own operation: disables every panel of the provider. */
    public void disableCocktail(ComponentName provider) {
        for (int id : getCocktailIds(provider)) {
            mProviders.remove(id);
            if (mPanels.get(id) != null) {
                mPanels.get(id).onDestroy();
                mPanels.remove(id);
            }
            mViews.remove(id);
            mHelpViews.remove(id);
        }
        mContext.sendBroadcast(new Intent(ACTION_COCKTAIL_DISABLED).setComponent(provider));
    }

    public SemAbsCocktailLoadablePanel getPanel(int cocktailId) {
        return mPanels.get(cocktailId);
    }

    public View getView(int cocktailId) {
        return mViews.get(cocktailId);
    }

    public View getHelpView(int cocktailId) {
        return mHelpViews.get(cocktailId);
    }

    public static final class CocktailInfo {
        private final Bundle mContent;
        private final ComponentName mPanel;
        private final RemoteViews mHelpView;

        private CocktailInfo(Builder builder) {
            mContent = builder.mContent;
            mPanel = builder.mPanel;
            mHelpView = builder.mHelpView;
        }

        public static final class Builder {
            private Bundle mContent;
            private ComponentName mPanel;
            private RemoteViews mHelpView;

            public Builder(Bundle content) {
                mContent = content;
            }

            public Builder(ComponentName panel) {
                mPanel = panel;
            }

            public Builder setHelpView(RemoteViews helpView) {
                mHelpView = helpView;
                return this;
            }

            public CocktailInfo build() {
                return new CocktailInfo(this);
            }
        }
    }
}
