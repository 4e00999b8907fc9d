/*
 * Signs in, makes the backend reject the held token, and checks both outcomes of playback meeting
 * an expired token. While the session lives, the token is swapped and the stream loads. After a
 * server-side logout, the token is cleared and LogInActivity starts.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.data.SessionStore;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.androidtv.settings.LogInActivity;

/** CAS TOKEN_EXPIRED in playback: the token is refreshed and the channel plays, or, when the refresh fails, sign-in opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TokenExpiredTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    @Test
    public void expiredTokenIsRefreshedOrOpensSignIn() {
        assertTrue(AppHarness.signIn("viewer@example.com", "secret1"));
        assertTrue(AppHarness.appReady());
        String expired = SessionStore.getToken();
        int userId = SessionStore.getUser().getId();
        // From here on, the token read above is expired, so the first playback request must
        // trigger the refresh.
        backend.expireTokens();
        VideoPlaybackActivity activity = PlaybackErrorsTest.start(1, 0);
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(activity.controlsFragment) != null, 10000));
        assertNotEquals(expired, SessionStore.getToken());
        // The activity is finished so that the second start below is a fresh activity.
        activity.finish();

        // the session has ended on the server: the refresh fails
        assertTrue(AppHarness.http("GET", backend.baseUrl() + "auth/logout/" + userId, null,
                "Authorization", "Bearer " + SessionStore.getToken()).startsWith("204"));
        VideoPlaybackActivity ended = PlaybackErrorsTest.start(1, 0);
        assertTrue(AppHarness.runUntil(() -> {
            // getNextStartedActivity removes the intent it returns, so each poll looks at a newly
            // started activity.
            Intent next = shadowOf(ended).getNextStartedActivity();
            return next != null && LogInActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
        // A failed refresh also clears the stored token.
        assertNull(SessionStore.getToken());
    }
}
