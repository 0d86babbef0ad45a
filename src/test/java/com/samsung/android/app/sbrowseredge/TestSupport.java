/*
 * Holds what every test uses. resetProcess clears the singletons and property that Robolectric
 * carries between tests, and enablePanel plays the host's part. idle, idleFor and waitFor let
 * queued main-looper work and the app's own threads finish. The rest builds items, PNG icons and
 * drag events. A test must reset before taking any singleton, or it reuses the previous test's
 * database and host.
 */
package com.samsung.android.app.sbrowseredge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeDataManager;
import com.samsung.android.app.sbrowseredge.data.BookmarkEdgeItem;
import com.samsung.android.app.sbrowseredge.data.DatabaseHelper;
import com.samsung.android.app.sbrowseredge.edgepanel.CocktailProvider;
import com.samsung.android.app.sbrowseredge.util.AppLogging;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** What the tests share: fresh process-wide state, the host's part, and waiting on the app. */
public final class TestSupport {
    /**
     * The system property key that tests set to true to turn on survey logging; resetProcess
     * clears it.
     */
    public static final String SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";

    private TestSupport() {
    }

    /** Robolectric keeps static fields between tests: start each one as a new process would. */
    public static void resetProcess() {
        // With the cached instances cleared, the next getInstance builds a new object bound to
        // this test's application.
        ReflectionHelpers.setStaticField(BookmarkEdgeDataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SlookCocktailManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppLogging.class, "sLogEnabled", 0);
        System.clearProperty(SURVEY_MODE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs tasks posted with delays up
        // to it, such as the 250 ms steps of the drag tests.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Lets the app's own threads and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 30 seconds, idling the main looper before each check so
        // results handed back from other threads are delivered. On timeout the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** The host enables the panel; its view is laid out as the edge screen would. */
    public static int enablePanel(Context context) {
        // Uses the same host singleton that tests read views from, so the returned id works with
        // getView and getHelpView.
        SlookCocktailManager host = SlookCocktailManager.getInstance(context);
        int id = host.enableCocktail(new ComponentName(context, CocktailProvider.class));
        idle();
        // The panel is measured and laid out at 400 by 800, so its views have real sizes, as on
        // the edge screen.
        layOut(host.getView(id));
        return id;
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    public static byte[] icon(int color) {
        // A 4 by 4 bitmap of one colour is compressed as PNG, which is lossless, so every decoded
        // pixel equals color.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static BookmarkEdgeItem item(long id, String url, String title, int type, int pos) {
        // Items get dominant colour -1, the value DominantColors returns when it finds no colour.
        return BookmarkEdgeItem.create(id, url, title, type, pos, -1);
    }

    /** Hands the view's drag listener an event, as the window does during a drag. */
    public static boolean drag(View view, int action) {
        // The event carries only an action, with no clip data or coordinates. The view must
        // already have a drag listener set, or the listener read below is null.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listeners, "mOnDragListener");
        return listener.onDrag(view, event);
    }
}
