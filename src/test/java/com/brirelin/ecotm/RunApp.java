package com.brirelin.ecotm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirelin.ecotm.vues.ParametresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

/**
 * The start (not a test: the test command does not run it). Launches the manifest's launcher
 * activity as Android does, lets its tasks run, then prints the screen reached and saves
 * target/screen.png. With -Decotm.url=http://127.0.0.1:PORT the settings screen is filled and
 * validated as a user would, and the next screen is shown. The screen is a tablet's, as the app
 * sizes its tables for one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        AppDriver.resetSession();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Resolving MAIN/LAUNCHER through the package manager starts the screen the manifest
        // names, so the entry activity is not hard-coded here.
        launch.setClassName(pkg, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Activity[] current = {screen};
        // At most five screen changes are followed. The loop ends sooner when waiting brings no
        // new start.
        for (int i = 0; i < 5; i++) {
            // A one-element array lets the lambda below store the intent, since a lambda may only
            // capture effectively final locals.
            Intent next[] = {null};
            // Intents with no component are not followed.
            AppDriver.idleUntil(() -> (next[0] = Shadows.shadowOf(current[0]).getNextStartedActivity()) != null && next[0].getComponent() != null);
            if (next[0] == null) break;
            current[0] = AppDriver.start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
            String url = System.getProperty("ecotm.url");
            // Settings are filled only when a non-empty ecotm.url was given. Otherwise the run
            // stops on that screen.
            if (current[0] instanceof ParametresActivity && url != null && !url.isEmpty()) {
                ((EditText) current[0].findViewById(R.id.txt_param_url_serveur)).setText(url);
                // The click has to start the next screen, so the next pass can pick it up.
                current[0].findViewById(R.id.btn_valider_param).performClick();
            }
        }
        System.out.println("Screen: " + current[0].getClass().getSimpleName());
        System.out.println("Shows: " + AppDriver.texts(current[0].getWindow().getDecorView()));
        System.out.println("Saved: " + AppDriver.screenshot(current[0], "screen").getPath());
    }
}
