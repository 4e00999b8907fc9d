/*
 * Stops the shared test server but keeps its port, so the app, whose URL still names that port,
 * finds the server again once a new one starts there. Each connectivity change is simulated with
 * the sticky broadcast. shown counts a fragment only once it has a view, so a dialog being torn
 * down does not count.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.List;

import api.ApiErrorReporter;
import app.dialogs.ConnectingFragment;
import stubs.backend.BackendStub;
import ua.utels.tv.tv.R;

/**
 * Job 20 and the no-connection path: started while the server cannot be reached, the app shows
 * ConnectingFragment (again after a recreation) and loads once the connection is back; a later
 * loss shows it with Retry; GlobalError puts its text on the splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ConnectionScreensTest {

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    @Test
    public void connectionAndErrorScreens() {
        BackendStub backend = AppHarness.backend();
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();

        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.runUntil(() -> shown(controller.get(), ConnectingFragment.class) != null, 20000));
        // recreated while it shows (a configuration change): the new screen shows its own dialog
        controller.recreate();
        MainActivity activity = controller.get();
        assertTrue(AppHarness.runUntil(() -> shown(activity, ConnectingFragment.class) != null
                && shown(activity, ConnectingFragment.class) == activity.noConnectionDialog, 20000));
        assertFalse(App.isAppReady());
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        backend = BackendStub.start(port);
        // A fresh connectivity broadcast is what makes the app try again once the server is back.
        AppHarness.deviceIsOnline();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        assertTrue(AppHarness.runUntil(() -> shown(activity, ConnectingFragment.class) == null, 5000));
        assertTrue(AppHarness.runUntil(() -> splash.getVisibility() == View.GONE, 5000));

        backend.stop();
        AppHarness.deviceIsOnline();
        assertTrue(AppHarness.runUntil(() -> shown(activity, ConnectingFragment.class) != null, 20000));
        // Gives the dialog time to reach its state with the Retry button.
        AppHarness.runUntil(() -> false, 1000);
        assertTrue(shown(activity, ConnectingFragment.class).requireView().findViewById(R.id.retry_button).isShown());
        // Started on the same port before the click, so the retry reaches a live server.
        BackendStub.start(port);
        shown(activity, ConnectingFragment.class).requireView().findViewById(R.id.retry_button).performClick();
        assertTrue(AppHarness.runUntil(() -> shown(activity, ConnectingFragment.class) == null, 10000));

        ApiErrorReporter.sendGlobalError(activity, 500, "Planned maintenance");
        AppHarness.runUntil(() -> false, 200);
        // The global error brings the splash back even though the app is ready, and the splash
        // carries the error title and the message as texts.
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(AppHarness.texts(splash).containsAll(List.of(activity.getString(R.string.error_title), "Planned maintenance")));
    }
}
