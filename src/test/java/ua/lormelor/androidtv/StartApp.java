/*
 * Launches the app as a launcher would and reports what the screen shows, for reading by hand
 * rather than as an assertion. It resolves the launcher activity through the package manager and
 * builds it with the same MAIN intent. It waits up to 30 s for App.isAppReady and then 3 s more.
 * It then prints every text under the decor view and renders the decor view into a PNG. NATIVE
 * graphics mode is what makes draw produce real pixels.
 */
package ua.lormelor.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: starts the backend stand-in, launches the manifest's launcher
 * activity on a TV screen, runs the main looper until the app is ready and prints the texts the
 * screen shows; it also writes the screen to target/screen.png. Not a test (its name keeps it out
 * of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void backend() {
        // Printed once before the test, so the backend's base URL shows in the output.
        System.out.println("Backend stand-in at " + AppHarness.backend().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; an empty result throws IndexOutOfBoundsException and nothing is
        // printed or saved.
        String name = found.get(0).activityInfo.name;
        AppHarness.deviceIsOnline();
        // The class is loaded by name, so whatever activity the manifest marks as launcher is
        // started; asSubclass throws ClassCastException if it is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().get();
        // Readiness is only reported, not asserted, so a slow start still prints and saves the
        // screen.
        boolean ready = AppHarness.runUntil(App::isAppReady, 30000);
        // Three more seconds of looper time let views that fill in after readiness show up.
        AppHarness.runUntil(() -> false, 3000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + (ready ? " (app ready)" : " (app not ready)") + ":");
        for (String text : AppHarness.texts(screen)) {
            System.out.println("  " + text);
        }
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: target/screen.png");
    }
}
