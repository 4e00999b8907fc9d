/*
 * Checks app start when the subscriber's IP is cleared on the backend: ServiceOnlyFragment
 * appears, Back on it finishes the activity, and on a second launch five Left/Center pairs dismiss
 * it so the app becomes ready. The class setup clears the IP and the teardown puts it back, so the
 * shared backend is left as other test classes expect it. serviceOnly waits for the dialog to
 * appear, and press sends one full key press to a view.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.dialogs.ServiceOnlyFragment;
import stubs.backend.BackendStub;
import ua.utels.tv.tv.R;

/**
 * Job 20 outside the provider's network: the IP lookup answers 403, so the start shows
 * ServiceOnlyFragment; Back leaves the app, five Left/Center pairs close it and the app loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class NotProviderNetworkTest {
    /**
     * Shared by setup and teardown so the IP is restored on the same backend instance that cleared
     * it.
     */
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
        // setSubscriberIp returns whether the change was applied; false fails the class before any
        // activity is launched.
        assertTrue(backend.setSubscriberIp("UT-100100", null));
    }

    @AfterClass
    public static void subscriberBack() {
        // Runs after every test of the class; its result is not checked.
        backend.setSubscriberIp("UT-100100", "127.0.0.1");
    }

    static ServiceOnlyFragment serviceOnly(MainActivity activity) {
        // Polls for up to 30 s because the dialog appears only after the lookup answers; a timeout
        // fails the assertion instead of returning null.
        assertTrue(AppHarness.runUntil(() -> ConnectionScreensTest.shown(activity, ServiceOnlyFragment.class) != null, 30000));
        return ConnectionScreensTest.shown(activity, ServiceOnlyFragment.class);
    }

    static void press(View view, int keyCode) {
        // A press is an ACTION_DOWN followed by an ACTION_UP, as a remote sends it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void serviceOnlyInsideTheNetwork() {
        // Called before setup so the activity starts with the device reported online.
        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = serviceOnly(first.get()).requireView();
        assertTrue(AppHarness.texts(dialog).contains(first.get().getString(R.string.service_only_utels_description_tv)));
        press(dialog, KeyEvent.KEYCODE_BACK);
        // Back on the dialog finishes the whole activity, not just the dialog.
        assertTrue(first.get().isFinishing());
        // The first activity is torn down before the second launch, so only one MainActivity is
        // live when the dialog is looked up again.
        first.pause().stop().destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View again = serviceOnly(activity).requireView();
        for (int i = 0; i < 5; i++) {
            press(again, KeyEvent.KEYCODE_DPAD_LEFT);
            press(again, KeyEvent.KEYCODE_DPAD_CENTER);
        }
        // After the fifth pair the dialog must be gone within 3 s, and then the start continues
        // until App.isAppReady turns true within 30 s.
        assertTrue(AppHarness.runUntil(() -> ConnectionScreensTest.shown(activity, ServiceOnlyFragment.class) == null, 3000));
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
    }
}
