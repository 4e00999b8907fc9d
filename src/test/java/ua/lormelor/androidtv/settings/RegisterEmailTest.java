/*
 * Tests sign-up by e-mail from LogInActivity. Action 3 of the first step opens
 * RegisterEmailStepFragment, whose actions 1 to 3 take the e-mail, password and confirmation, and
 * whose action 5 submits. On success a user must be stored and the activity closed. Bad input must
 * give a toast and keep the step. A server refusal must show a MessageDialogFragment, or a toast
 * once the activity is gone. Each test starts signed out.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.SessionStore;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 14: register by e-mail from LogInActivity; the checks and a server error, also after leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RegisterEmailTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    @Before
    public void signedOut() {
        SessionStore.clearSession(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the register step from the first screen, fails if another step class comes up, and
     * fills the three fields. It returns the step so the test can submit it or refill it.
     */
    private static GuidedStepSupportFragment registerStep(FragmentActivity activity, String email, String password,
            String confirmation) {
        LoginTest.click(LoginTest.step(activity), 3);
        GuidedStepSupportFragment step = LoginTest.step(activity);
        assertEquals(RegisterEmailStepFragment.class, step.getClass());
        step.findActionById(1).setTitle(email);
        step.findActionById(2).setTitle(password);
        step.findActionById(3).setTitle(confirmation);
        return step;
    }

    @Test
    public void emailSignUp() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // A fresh address and matching six-character passwords are accepted.
        LoginTest.click(registerStep(activity, "new.viewer@example.com", "secret9", "secret9"), 5);

        // Sign-up answers asynchronously, so wait for the new user before checking the token and
        // the contract.
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
        assertNotNull(SessionStore.getToken());
        assertEquals("UT-201000", SessionStore.getUser().getContract());
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));
    }

    @Test
    public void wrongInputIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // "someone@" has nothing after the @ and is refused.
        GuidedStepSupportFragment step = registerStep(activity, "someone@", "secret9", "secret9");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        step.findActionById(1).setTitle("someone@example.com");
        // Five characters are refused as a password even when both fields agree.
        step.findActionById(2).setTitle("short");
        step.findActionById(3).setTitle("short");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        step.findActionById(2).setTitle("secret9");
        // The two fields differ only in case, and the refusal shows that the comparison is
        // case-sensitive.
        step.findActionById(3).setTitle("Secret9");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_password_confirmatin), ShadowToast.getTextOfLatestToast());
        // None of the three refusals leaves the step.
        assertEquals(step, LoginTest.step(activity));
    }

    @Test
    public void serverErrorIsShown() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // This address already belongs to an account, and the backend refuses it with 422.
        LoginTest.click(registerStep(activity, "viewer@example.com", "secret9", "secret9"), 5);

        assertTrue(AppHarness.runUntil(() -> LoginTest.step(activity) instanceof MessageDialogFragment, 10000));
        GuidedStepSupportFragment message = LoginTest.step(activity);
        assertEquals(activity.getString(R.string.register_error_title),
                message.getGuidanceStylist().getTitleView().getText().toString());
        // The description is the local message, then the status code in brackets, then the
        // server's own message on a new line.
        assertEquals(activity.getString(R.string.register_error_message) + " (422)\nThe e-mail has already been taken.",
                message.getGuidanceStylist().getDescriptionView().getText().toString());
        // A failed sign-up leaves the session empty.
        assertNull(SessionStore.getToken());
    }

    @Test
    public void serverErrorAfterLeaving() {
        ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class).setup();
        LoginTest.click(registerStep(controller.get(), "viewer@example.com", "secret9", "secret9"), 5);
        // Runs the pending main-thread work from the submit while the activity still exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is built now, because the activity is destroyed on the next line.
        String message = controller.get().getString(R.string.register_error_message) + " (422)\nThe e-mail has already been taken.";
        // Destroying the activity before the answer arrives means the error can no longer appear
        // as a dialog; it must come as a toast.
        controller.pause().stop().destroy();
        assertTrue(AppHarness.runUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
