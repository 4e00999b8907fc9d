/*
 * Robolectric tests of signing in from LogInActivity on a landscape TV-sized screen. They drive
 * its leanback guided steps by calling their click handlers directly, not by sending key presses.
 * Each test starts signed out, against the backend that AppHarness.backend() prepares once per
 * class. The helpers step and click are package-level so the other settings tests reuse them: step
 * pauses briefly and returns the guided step on top, and click fires the action with a given id.
 * Fields are filled by setting action titles, which the steps must read when action 5 submits.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import app.data.SessionStore;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 13: log in with e-mail and password from LogInActivity; the checks and a wrong password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LoginTest {

    /**
     * Runs once before all tests of the class; unlike LogoutTest, this class does not keep the
     * returned backend.
     */
    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    @Before
    public void signedOut() {
        // Every test must start with no token or user; with a stored profile, LogInActivity shows
        // ProfileSelectionFragment instead (see LogoutTest), and action 1 there does something
        // else.
        SessionStore.clearSession(RuntimeEnvironment.getApplication());
    }

    static GuidedStepSupportFragment step(FragmentActivity activity) {
        // The condition is never true, so this call serves only as a pause of up to 100 ms for
        // pending work; its result is ignored.
        AppHarness.runUntil(() -> false, 100);
        // Gives whichever guided step the fragment manager holds on top, or null when none has
        // been added.
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    static void click(GuidedStepSupportFragment step, long id) {
        // Passes the step its own action object, so the id must be one the step defines.
        step.onGuidedActionClicked(step.findActionById(id));
    }

    @Test
    public void emailAndPasswordLogIn() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // On the first screen, action 1 leads to the e-mail step, as the next assertion checks.
        click(step(activity), 1);
        GuidedStepSupportFragment emailStep = step(activity);
        assertEquals(LoginEmailStepFragment.class, emailStep.getClass());
        // Action 1 holds the e-mail and action 2 the password.
        emailStep.findActionById(1).setTitle("viewer@example.com");
        emailStep.findActionById(2).setTitle("secret1");
        click(emailStep, 5);

        // The user reaches SessionStore only after the backend answers, so the test waits up to 10
        // s before checking the token and the contract.
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
        assertNotNull(SessionStore.getToken());
        assertEquals("UT-200001", SessionStore.getUser().getContract());
        // A successful login finishes the activity.
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));
    }

    @Test
    public void wrongInputIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        click(step(activity), 1);
        GuidedStepSupportFragment emailStep = step(activity);

        // An address with no dot after the @ is refused with the incorrect_email toast.
        emailStep.findActionById(1).setTitle("viewer@example");
        emailStep.findActionById(2).setTitle("secret1");
        click(emailStep, 5);
        assertEquals(activity.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        emailStep.findActionById(1).setTitle("viewer@example.com");
        // A five-character password is refused, while the six-character one in the other test
        // passes.
        emailStep.findActionById(2).setTitle("secre");
        click(emailStep, 5);
        assertEquals(activity.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        // Refused input keeps the same step instance on top.
        assertEquals(emailStep, step(activity));

        // This input is well formed but wrong, so it reaches the server. The 401 answer must
        // appear in a MessageDialogFragment, and no token may be stored.
        emailStep.findActionById(2).setTitle("secret2");
        click(emailStep, 5);
        assertTrue(AppHarness.runUntil(() -> step(activity) instanceof MessageDialogFragment, 10000));
        GuidedStepSupportFragment message = step(activity);
        assertEquals(activity.getString(R.string.login_failed_title),
                message.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("Wrong e-mail, phone or password (401)",
                message.getGuidanceStylist().getDescriptionView().getText().toString());
        assertNull(SessionStore.getToken());

        // Action 1 of the message returns to the very same e-mail step, so the fields can be
        // corrected.
        click(message, 1);
        assertEquals(emailStep, step(activity));
    }
}
