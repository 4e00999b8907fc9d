/*
 * Covers the main screen of a paid subscriber. With video as the startup screen, the remembered
 * channel plays exactly once. Back on the side menu goes through an exit confirmation, unless a
 * ServiceOnlyFragment overlay is open. The class setup marks the account paid on the shared
 * backend before any activity starts. back presses Back on the activity and then runs the main
 * looper for 300 ms, so visibility changes are applied before the test asserts.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.dialogs.ServiceOnlyFragment;
import connection.BroadcastUtils;
import ua.utels.tv.tv.R;

/** The main screen for the stand-in's default subscriber once it has paid: jobs 11 and 21. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PaidUserTest {

    @BeforeClass
    public static void backend() {
        // Set once for the class; a false return fails every test before it runs.
        assertTrue(AppHarness.backend().setPaid("UT-100100", true));
    }

    static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A condition that is never true makes runUntil just run the looper for the full 300 ms;
        // its false result is ignored.
        AppHarness.runUntil(() -> false, 300);
    }

    /** Job 11: with startup on video, the last channel of the last category plays, once. */
    @Test
    public void startupPlaysLastChannelOnce() {
        // Written synchronously with commit before the activity starts; the playback intent
        // checked below must carry the same channel id (3) and category id (90001).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ua.lormelor.androidtv.settings.startup_screen_pref_key", 5002)
                .putLong("ua.lormelor.androidtv.last_channel_category_id", 90001L)
                .putInt("ua.lormelor.androidtv.last_channel_id", 3)
                .commit();
        MainActivity activity = MainActivityTest.start().get();

        assertTrue(AppHarness.runUntil(() -> MainActivityTest.browse(activity).getMainFragment() instanceof TopProgramsFragment, 5000));
        // A one-element array lets the lambda store the intent it polled, since a plain local
        // would have to be effectively final.
        Intent[] play = new Intent[1];
        // The first non-null intent within 10 s is kept for the extras checks.
        assertTrue(AppHarness.runUntil(() -> (play[0] = MainActivityTest.nextPlayback()) != null, 10000));
        assertEquals(3, play[0].getIntExtra("VideoPlaybackActivity", -1));
        assertEquals(90001L, play[0].getLongExtra("VideoPlaybackActivityCategory", -1));

        // Leaving page 3 and returning shows TopProgramsFragment again; after 2.5 s more of looper
        // time no second playback intent may appear, which is what "once" means here.
        MainActivityTest.page(activity, 2, Fragment.class);
        MainActivityTest.page(activity, 3, TopProgramsFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(MainActivityTest.nextPlayback());
    }

    /** Job 21: Back on the side menu asks to exit; No hides, Yes finishes; with an overlay Back finishes. */
    @Test
    public void backAsksToExit() {
        ActivityController<MainActivity> first = MainActivityTest.start();
        MainActivity activity = first.get();
        View dialog = activity.findViewById(R.id.exit_confirmation_dlg);
        // Preconditions for the exit prompt: the headers are showing and dept_view is hidden.
        assertTrue(MainActivityTest.browse(activity).isShowingHeaders());
        assertEquals(View.GONE, activity.findViewById(R.id.dept_view).getVisibility());

        back(activity);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // No only hides the dialog; the next Back shows the same dialog view again.
        activity.findViewById(R.id.btn_no).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
        // The first activity is destroyed before a second one is started.
        first.destroy();

        MainActivity second = MainActivityTest.start().get();
        // With ServiceOnlyFragment shown over the main screen, Back finishes at once without the
        // confirmation dialog.
        BroadcastUtils.sendBroadcastSafely(second, new Intent("triolan.Broadcast.IsNotUtelsNetwork"));
        assertTrue(AppHarness.runUntil(() -> second.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ServiceOnlyFragment), 3000));
        assertFalse(second.isFinishing());
        back(second);
        assertTrue(second.isFinishing());
    }
}
