/*
 * Starts VideoPlaybackActivity through PlaybackErrorsTest.start in three setups, all under one
 * signed-in, unpaid session, and checks which screen each CAS error leads to. Each activity is
 * finished before the next one starts, so only the newest reports. The last case uses the session
 * token to remove this device from the account on the backend and to make requests under three
 * other device UUIDs. After that, playback must start DevicesActivity.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.ApiHeaders;
import app.data.SessionStore;
import app.dialogs.ChannelMessageDialog;
import app.dialogs.TrialEndedDialog;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.androidtv.settings.DevicesActivity;
import ua.utels.tv.tv.R;

/**
 * The CAS error types and what they open, for the signed-in (unpaid) viewer: TRIAL_ENDED the trial
 * dialog, SIMPLE_TEXT outside live the archive message, TOO_MANY_DEVICES the devices screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CasErrorsTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    @Test
    public void casErrorTypes() {
        // The one sign-in serves all three cases, and its token is read again below for the device
        // requests.
        assertTrue(AppHarness.signIn("viewer@example.com", "secret1"));
        // TRIAL_ENDED: the viewer has not paid, World Report is a paid channel
        VideoPlaybackActivity activity = PlaybackErrorsTest.start(2, 0);
        PlaybackErrorsTest.shows(TrialEndedDialog.class);
        activity.finish();

        // SIMPLE_TEXT for a programme no longer in the archive: with a session, the archive message
        activity = PlaybackErrorsTest.start(1, ArchiveTest.programme(1, -48));
        Dialog message = PlaybackErrorsTest.shows(ChannelMessageDialog.class);
        assertEquals(activity.getString(R.string.archive_not_available), ((TextView) message.findViewById(R.id.message)).getText().toString());
        activity.finish();

        // TOO_MANY_DEVICES: three other devices have taken the account's places
        String auth = "Bearer " + SessionStore.getToken();
        // DELETE of this device must answer 204; http's result begins with the status code.
        assertTrue(AppHarness.http("DELETE", backend.baseUrl() + "user/devices/" + ApiHeaders.getDeviceUuid(), null,
                "Authorization", auth).startsWith("204"));
        for (int i = 1; i <= 3; i++) {
            // Three user/info requests with distinct Device-Uuid values; each must answer 200.
            assertTrue(AppHarness.http("GET", backend.baseUrl() + "user/info", null,
                    "Authorization", auth, "Device-Uuid", "other-" + i).startsWith("200"));
        }
        VideoPlaybackActivity third = PlaybackErrorsTest.start(1, 0);
        // The devices screen comes as a newly started activity, so the shadow's started-activity
        // queue is polled for an intent naming DevicesActivity.
        assertTrue(AppHarness.runUntil(() -> {
            Intent next = shadowOf(third).getNextStartedActivity();
            return next != null && DevicesActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
    }
}
