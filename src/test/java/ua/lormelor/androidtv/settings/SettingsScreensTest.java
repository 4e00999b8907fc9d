/*
 * Checks the profile, about and startup screens once the main activity has made the app ready.
 * texts pauses briefly, then collects the visible texts of an activity's window through
 * AppHarness. The startup screen is checked through its radio group and the preference that a
 * choice writes.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ua.lormelor.androidtv.App;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.androidtv.MainActivity;

/** The settings screens of job 12: profile shows contract and IP, about the version, startup saves the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SettingsScreensTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    private static List<String> texts(Activity activity) {
        // The condition is never true, so this serves only as a 200 ms pause for the screen to
        // fill; the result is ignored.
        AppHarness.runUntil(() -> false, 200);
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void screensShowAndSave() {
        AppHarness.deviceIsOnline();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));

        List<String> profile = texts(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        // The list itself is the failure message, so a failed check shows what was found.
        assertTrue(profile.toString(), profile.containsAll(List.of("UT-100100", "127.0.0.1")));

        List<String> about = texts(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertTrue(about.toString(), about.contains("1.0 (1)"));

        Activity startup = Robolectric.buildActivity(StartupSelectionActivity.class).setup().get();
        AppHarness.runUntil(() -> false, 200);
        RadioGroup group = SettingsMenuTest.findRadioGroup(startup.getWindow().getDecorView());
        // At first the group is expected to have id 0 checked.
        assertEquals(0, group.getCheckedRadioButtonId());
        // Checking id 1 must store 5001 under the startup key; the default of 5002 makes the
        // assertion fail if nothing was written.
        group.check(1);
        assertEquals(5001, PreferenceManager.getDefaultSharedPreferences(startup)
                .getInt("ua.lormelor.androidtv.settings.startup_screen_pref_key", 5002));
    }
}
