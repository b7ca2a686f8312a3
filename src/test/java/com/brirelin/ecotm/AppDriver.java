/*
 * Drives the app's activities under Robolectric against a local EcoMobileServer that each test
 * gets fresh, listening on a free port and seeded from a JSON file. Before each test, the
 * session's static fields, the FileProvider cache, the storage state and the Wi-Fi state are put
 * back as a newly started process has them; after each test the server is stopped. Tests move
 * between screens with next, which waits on the main looper for the intent an activity started and
 * then builds that activity itself. texts, toastIs and screenshot read what a screen shows.
 */
package com.brirelin.ecotm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.brirelin.ecotm.utils.SessionUserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import ecomobile.EcoMobileServer;

/** Base of the job tests: runs the app's screens as Android joins them, against the server stand-in. */
public abstract class AppDriver {

    protected EcoMobileServer server;

    @Before
    public void startServerStandIn() throws Exception {
        server = startServer();
    }

    @After
    public void stopServerStandIn() {
        server.stop();
    }

    /** A new server on a free port, and the session as a freshly started app process has it. */
    public static EcoMobileServer startServer() throws Exception {
        // The session is reset before the server starts so that no static value from an earlier
        // test reaches this one; port 0 lets the server pick a free port, which tests read back
        // through port().
        resetSession();
        return new EcoMobileServer(0, new File("stubs/server/seed.json"), new File("target/downloads")).start();
    }

    /** The session's static state as a newly started app process has it, on a phone whose storage is mounted. */
    public static void resetSession() throws Exception {
        // FileProvider keeps its path strategies in a static cache; clearing it makes the next use
        // read its configuration again against this test's application.
        Field providerCache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        providerCache.setAccessible(true);
        ((java.util.Map<?, ?>) providerCache.get(null)).clear();
        // Storage is mounted and a connected Wi-Fi network is active, so the app's storage and
        // network checks pass unless a test changes them.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each non-final static field of SessionUserUtils is reset by its type: lists become new
        // empty ArrayLists, strings "", booleans false, ints 0, doubles 0.0 and longs 0. Any other
        // type, including boxed types, is set to null.
        for (Field f : SessionUserUtils.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Instance fields are not session state, and static finals are left as they are.
            if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            Object value = null;
            if (t == List.class) value = new ArrayList<>();
            else if (t == String.class) value = "";
            else if (t == boolean.class) value = false;
            else if (t == int.class) value = f.getName().equals("posDebut") ? -1 : 0;
            else if (t == double.class) value = 0.0;
            else if (t == long.class) value = 0L;
            f.set(null, value);
        }
    }

    /** Runs the main looper (Volley and AsyncTask results) until the condition holds, 15 s at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 750 rounds of one idle plus a 20 ms sleep give about 15 s. The condition is checked
        // after each idle, so a condition that is already true returns after a single idle. The
        // sleep gives background threads time to finish and post their results.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // One-element array so the lambda can keep the intent it polled. Each poll takes an intent
        // off the queue, so intents started before the expected one are dropped while polling goes
        // on.
        Intent[] holder = new Intent[1];
        idleUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null && holder[0].getComponent() != null
                && holder[0].getComponent().getClassName().equals(expected.getName()));
        // Checked again because idleUntil returning false only means time ran out; the message
        // names what was started instead and the text of the latest toast.
        if (holder[0] == null || holder[0].getComponent() == null || !holder[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " from " + from.getClass().getSimpleName()
                    + ", got " + (holder[0] == null ? "nothing" : holder[0].getComponent()) + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
        return start(expected, holder[0]);
    }

    /**
     * setup runs create, start, postCreate, resume and visible, then the main looper is drained so
     * that work posted by those callbacks has run before the test reads the screen.
     */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    public static boolean toastIs(String text) {
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts the screen shows, in order. */
    public static String texts(View v) {
        // collect walks the tree depth first and appends each visible, non-empty text followed by
        // " | ". trim then removes only the final space, so labels "A" and "B" give "A | B |".
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden view hides its whole subtree from the result.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews, so their texts are included.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at the full display size so the decor view has a size to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Written under target with the given name; an existing file of that name is replaced.
        File f = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
