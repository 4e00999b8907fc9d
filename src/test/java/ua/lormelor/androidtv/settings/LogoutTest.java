/*
 * Tests LogInActivity when a profile is already stored. It shows ProfileSelectionFragment, where
 * action 1 keeps the session and action 2 hands over to LogoutActivity, which ends it. Before each
 * test, a real login request goes to the backend and the returned token is saved in SessionStore.
 * The test then waits until SessionStore also holds the user. The step and click helpers come from
 * LoginTest.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.SessionStore;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 17: LogInActivity with a stored profile offers to continue or to log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LogoutTest {
    private static BackendStub backend;
    /**
     * Token of the session opened in storedProfile. It is compared with what SessionStore keeps,
     * and it is reused to check that the server rejects it after logout.
     */
    private String token;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    @Before
    public void storedProfile() {
        Application app = RuntimeEnvironment.getApplication();
        SessionStore.clearSession(app);
        String answer = AppHarness.http("POST", backend.baseUrl() + "auth/login",
                "{\"email\":\"viewer@example.com\",\"password\":\"secret1\"}");
        // Pulls the token value out of the JSON answer; (?s) lets .* span line breaks. If the
        // answer has no token field, the pattern does not match and the whole answer is kept.
        token = answer.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        SessionStore.saveToken(app, token);
        // Saving the token does not make the user available at once, so wait for it before any
        // activity starts.
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
    }

    @Test
    public void profileContinues() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        GuidedStepSupportFragment step = LoginTest.step(activity);
        assertEquals(ProfileSelectionFragment.class, step.getClass());
        // The description is the account label, a space, then the contract.
        assertEquals(activity.getString(R.string.profile_personal_account) + " UT-200001",
                step.getGuidanceStylist().getDescriptionView().getText().toString());

        LoginTest.click(step, 1);
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));
        // Continuing must keep the very same token and user, not open a new session.
        assertEquals(token, SessionStore.getToken());
        assertEquals("UT-200001", SessionStore.getUser().getContract());
    }

    @Test
    public void logOut() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        LoginTest.click(LoginTest.step(activity), 2);
        // Robolectric records the intent for LogoutActivity instead of launching it, so the intent
        // is taken here and replayed into a new controller below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));

        FragmentActivity logout = Robolectric.buildActivity(LogoutActivity.class, next).setup().get();
        GuidedStepSupportFragment confirm = LoginTest.step(logout);
        assertEquals(LogoutConfirmFragment.class, confirm.getClass());
        // Drops the broadcasts sent so far, so the check below sees only those caused by the
        // confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        LoginTest.click(confirm, 1);

        // Logout finishes asynchronously. It must clear both the token and the user and send the
        // user-changed broadcast.
        assertTrue(AppHarness.runUntil(() -> SessionStore.getToken() == null, 10000));
        assertNull(SessionStore.getUser());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "triolan.Broadcast.UserChanged".equals(i.getAction())));
        assertTrue(AppHarness.runUntil(logout::isFinishing, 5000));
        // The server must have closed the session, so a request with the old token must now answer
        // with 401.
        assertTrue(AppHarness.http("GET", backend.baseUrl() + "user/info", null,
                "Authorization", "Bearer " + token).startsWith("401 "));
    }
}
