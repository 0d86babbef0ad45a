/*
 * Static helpers for the edge panel. They cover view snapshots, picking a favicon's dominant
 * color, checking the browser can be launched, reading system settings and device features,
 * styling the edit button, and limiting text size by font scale. The icon-theme flag is shared
 * state: isIconThemeEnabled only reflects the setting after checkIconThemeEnabled has run.
 * isOnKeyboardCover and getIconForIconTray both go through callSemMember, which yields null where
 * the platform lacks the member. Each of them then falls back to a plain result. The public
 * font-scale bounds are mutable, so changing them affects every later call to limitFontSize and
 * limitTextSize.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.sbrowseredge.R;
import com.samsung.android.feature.SemCscFeature;

import java.lang.reflect.Method;
import java.util.List;

public class Utils {
    private final static String TAG = "Utils";

    /**
     * Written only by checkIconThemeEnabled and stays false until that method is called.
     */
    private static boolean sIconThemeEnabled = false;
    // Luminance bounds outside of which another dominant color is chosen
    static final int LUMINANCE_MIN_RANGE = 5;
    static final int LUMINANCE_MAX_RANGE = 251;
    /**
     * Request code passed with the store intent in callGalaxyApps.
     */
    private static final int APK_INSTALL_REQUEST_TO_GALAXYAPPS = 1;
    // Bounds for the font scale applied to text sizes
    public static float mFontScaleMax = 1.3f;
    public static float mFontScaleMin = 1.0f;

    public static int helpDesTextSize = 15;

    private final static String CSC_FEATURE_COMMON_REPLACE_SEC_BRAND_AS_GALAXY = "CscFeature_Common_ReplaceSecBrandAsGalaxy";

    public static Bitmap getViewBitmap(Context context, View view) {
        final int margin = 8;
        Resources res = context.getResources();
        int padding = margin;
        if (res != null) {
            // The padding is 2 dp in pixels. At density 3.0 it is 6 px. The 8 px margin is used
            // only when resources are null.
            padding = (int)(res.getDisplayMetrics().density * 2.0f);
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        // Copies the view's drawing cache into a new bitmap that is larger by the padding in each
        // dimension.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap.getWidth() + padding, cacheBitmap.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsetting by half the padding centres the image, so each side gets an equal border, for
        // example 3 px of a 6 px padding.
        canvas.drawBitmap(cacheBitmap, padding / 2.0f, padding / 2.0f, new Paint());
        return bitmap;
    }

    // Get the Dominant Color of a Image that is represented as byte array
    public static int identifyDominantColor(byte[] imageBytes)
    {
        Bitmap favicon;
        // -1 is returned when no bytes are given and serves as the "no color" value.
        int dominantColor = -1;
        if(null != imageBytes)
        {
            favicon = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            DominantColors objDominantColors = new DominantColors();
            dominantColor = objDominantColors.getDominantColor(favicon, true);

            // The luminance is computed even for -1, but the retry happens only for a real color.
            // For example, a luminance of 2 or 253 falls outside 5..251 and triggers a second pick
            // with false.
            double luminance = objDominantColors.getLuminance(dominantColor);
            if (dominantColor != -1 && (luminance < LUMINANCE_MIN_RANGE
                    || luminance > LUMINANCE_MAX_RANGE))
            {
                dominantColor = objDominantColors.getDominantColor(favicon, false);
            }
        }
        return dominantColor;
    }

    public static boolean isEnabledSBrowser(Context context){
        boolean isEnabledSBrowser = false;
        PackageManager pm = context.getPackageManager();
        // The result is null when the browser package is absent or has no launcher activity, and
        // the method then returns false.
        Intent intent = pm.getLaunchIntentForPackage(Constants.SBROWSER_NAME);
        if(intent != null){
            List<ResolveInfo> info = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(info.size() > 0){
                isEnabledSBrowser = true;
            }
        }
        return isEnabledSBrowser;
    }

    public static boolean isOnKeyboardCover(Context context) {
        // Only a field value equal to Integer 1 counts as covered; any other value or type gives
        // false.
        Configuration config = context.getResources().getConfiguration();
        // This field exists only on some platforms. Without it the lookup gives null and the
        // result is false.
        return Integer.valueOf(1).equals(callSemMember(config, "semMobileKeyboardCovered"));
    }

    public static void checkIconThemeEnabled(Context context) {
        String iconPackage = Settings.System.getString(context.getContentResolver(),
                "current_sec_appicon_theme_package");
        // A missing or empty theme package name means no icon theme is applied.
        if (iconPackage == null || iconPackage.isEmpty()) {
            sIconThemeEnabled = false;
        } else {
            sIconThemeEnabled = true;
        }
    }

    public static boolean isIconThemeEnabled() {
        return sIconThemeEnabled;
    }

    public static void callGalaxyApps(Activity activity) {
        try {
            Intent intent = new Intent();
            // Deep link to the store's product page for the browser package.
            intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.sbrowser"));
            intent.putExtra("type", "cover");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivityForResult(intent, APK_INSTALL_REQUEST_TO_GALAXYAPPS);
        } catch (ActivityNotFoundException e) {
            // When no app handles the store scheme, the failure is only logged.
            Log.e("Galaxy App", "Galaxy apps got exception", e);
        }
    }

    public static Drawable getIconForIconTray(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Object icon = callSemMember(context.getPackageManager(), "semGetDrawableForIconTray", drawable, 1);
        // If the tray method is missing or returns null, the original drawable is returned
        // unchanged.
        return icon != null ? (Drawable) icon : drawable;
    }

    /**
     * Reaches a member that only the device maker's framework adds to an Android class: the field
     * of that name when no arguments are given, else the public method of that name taking them.
     * The target is an object, a class or a class name. Returns null where the platform lacks it.
     */
    public static Object callSemMember(Object target, String name, Object... args) {
        try {
            // A String target is loaded as a class and a Class target is used as is. Any other
            // object supplies its runtime class.
            Class<?> cls = target instanceof String ? Class.forName((String) target)
                    : target instanceof Class ? (Class<?>) target : target.getClass();
            // Class and name targets are treated as static access, so the receiver is null.
            Object receiver = target instanceof String || target instanceof Class ? null : target;
            if (args.length == 0) {
                return cls.getField(name).get(receiver);
            }
            // Only the name and argument count are matched, not the parameter types. With
            // same-arity overloads, the first one returned by getMethods is invoked. A type
            // mismatch throws IllegalArgumentException, which the catch turns into null.
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(receiver, args);
                }
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // Missing classes, fields or methods, access errors and exceptions thrown by the
            // invoked method all end here and give null.
            Log.d(TAG, name + " is not available: " + e);
        }
        // Also reached when no method matches; that case is not logged.
        return null;
    }

    public static void setShowButtonBackground(Context context, View view) {
        // The view must be a TextView, otherwise the cast throws.
        TextView editView = (TextView)view;
        // A missing setting reads as 0, which means off.
        if (Settings.System.getInt(context.getContentResolver(),
                Constants.SHOW_BUTTON_BACKGROUND, 0) > 0) {
            // On API 28 and above both the shape background and the text color change. Older
            // versions change only the background.
            if (Build.VERSION.SDK_INT >= 28) {
                editView.setBackgroundResource(R.drawable.edit_btn_bg_show_bt_shapes);
                editView.setTextColor(ResourcesCompat
                        .getColor(context.getResources(),R.color.edge_panel_bg_color, null));
            } else {
                editView.setBackgroundResource(R.drawable.button_shape_background);
            }
        } else {
            // When the setting is off, the theme's selectableItemBackground is used. The
            // TypedArray is recycled only after its drawable is read.
            int[] attrs = new int[] { android.R.attr.selectableItemBackground} ;
            TypedArray typedArray = context.obtainStyledAttributes(attrs);
            editView.setBackground(typedArray.getDrawable(0));
            editView.setTextColor(ResourcesCompat
                    .getColor(context.getResources(),R.color.edit_button_text_color, null));
            typedArray.recycle();
        }
    }

    public static boolean isReplaceSecBrandAsGalaxy() {
        boolean isReplaceSecBrandAsGalaxy = false;
        // Any exception from the feature lookup is logged and gives false.
        try {
            isReplaceSecBrandAsGalaxy = getEnableStatus(CSC_FEATURE_COMMON_REPLACE_SEC_BRAND_AS_GALAXY, false);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return isReplaceSecBrandAsGalaxy;
    }

    public static boolean getEnableStatus(String tag, boolean defValue) {
        // A null result from the feature store falls back to defValue, so unboxing never sees
        // null.
        Boolean enabled = SemCscFeature.getInstance().getBoolean(tag, defValue);
        if (enabled != null) {
            return enabled;
        }
        return defValue;
    }

    // Text size of the view with the font scale kept within the limits
    private static float limitFontScale(final TextView textView) {
        float textSize;
        float fontScale = textView.getResources().getConfiguration().fontScale;
        Log.d(TAG, "limitFontScale :"+fontScale+" getTextSize :"+textView.getTextSize());
        // Dividing by the current scale recovers the unscaled size, then the clamped scale is
        // reapplied. For example, 39 px at scale 1.5 gives 39 / 1.5 × 1.3 = 33.8 px, and 17 px at
        // scale 0.85 gives 17 / 0.85 × 1.0 = 20 px.
        if (fontScale > mFontScaleMax) {
            textSize = (textView.getTextSize() / fontScale)*mFontScaleMax;
        } else if(fontScale < mFontScaleMin){
            textSize = (textView.getTextSize() / fontScale)*mFontScaleMin;
        } else {
            textSize = textView.getTextSize();
        }
        return textSize;
    }

    public static void limitFontSize(final TextView textView) {
        if (textView != null) {
            float textSize = limitFontScale(textView);
            Log.d(TAG, "limitFontSize :"+textSize);
            // The size is already in pixels, so it is set as PX to avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Same clamp applied to a caller-given size and scale. A scale inside 1.0..1.3 returns the
     * size unchanged.
     */
    public static float limitTextSize(float textSize,float fontScale) {
        if (fontScale > mFontScaleMax) {
            textSize = (textSize / fontScale)*mFontScaleMax;
        } else if(fontScale < mFontScaleMin){
            textSize = (textSize / fontScale)*mFontScaleMin;
        }
        return textSize;
    }
}
