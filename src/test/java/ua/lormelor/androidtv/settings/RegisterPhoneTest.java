/*
 * Tests sign-up by phone. Action 4 of the first step opens RegisterPhoneStepFragment, and a valid
 * submit leads to PhoneVerificationFragment. There, action 1 takes the SMS code, action 5 confirms
 * and action 6 asks for a new code. No SMS is read: the test asks the backend for the code it last
 * issued to the phone, so the backend reference is kept from @BeforeClass. Each test starts signed
 * out.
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
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/** Job 15: register by phone and confirm the SMS code; the checks and a wrong code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RegisterPhoneTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    @Before
    public void signedOut() {
        SessionStore.clearSession(RuntimeEnvironment.getApplication());
    }

    /**
     * Like registerStep in RegisterEmailTest, but reached by action 4, with the fields phone,
     * password and confirmation.
     */
    private static GuidedStepSupportFragment phoneStep(FragmentActivity activity, String phone, String password,
            String confirmation) {
        LoginTest.click(LoginTest.step(activity), 4);
        GuidedStepSupportFragment step = LoginTest.step(activity);
        assertEquals(RegisterPhoneStepFragment.class, step.getClass());
        step.findActionById(1).setTitle(phone);
        step.findActionById(2).setTitle(password);
        step.findActionById(3).setTitle(confirmation);
        return step;
    }

    /** Sends the phone step and waits for the code step and its SMS. */
    private static GuidedStepSupportFragment codeStep(FragmentActivity activity, String phone) {
        // Submits with valid passwords, then waits until the backend has a code for the phone;
        // only then is the code step expected on top.
        LoginTest.click(phoneStep(activity, phone, "secret3", "secret3"), 5);
        assertTrue(AppHarness.runUntil(() -> backend.lastSmsCode(phone) != null, 10000));
        GuidedStepSupportFragment step = LoginTest.step(activity);
        assertEquals(PhoneVerificationFragment.class, step.getClass());
        return step;
    }

    @Test
    public void phoneSignUp() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        GuidedStepSupportFragment step = codeStep(activity, "380501112233");
        // Asks for a new code first, so the code typed later must be the replacement, not the
        // first one.
        LoginTest.click(step, 6);
        assertTrue(AppHarness.runUntil(() -> activity.getString(R.string.code_resent)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Read after the resend toast, so this is the newest code.
        step.findActionById(1).setTitle(backend.lastSmsCode("380501112233"));
        LoginTest.click(step, 5);
        assertTrue(AppHarness.runUntil(() -> SessionStore.getUser() != null, 10000));
        assertNotNull(SessionStore.getToken());
        // Only the UT-201 prefix is fixed; the last three digits are left open.
        assertTrue(SessionStore.getUser().getContract().matches("UT-201\\d{3}"));
        assertTrue(AppHarness.runUntil(activity::isFinishing, 5000));
    }

    @Test
    public void wrongInputIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // A leading + is refused; the digits-only form passes the phone check below.
        GuidedStepSupportFragment step = phoneStep(activity, "+380501112244", "secret3", "secret3");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_phone), ShadowToast.getTextOfLatestToast());
        step.findActionById(1).setTitle("380501112244");
        step.findActionById(2).setTitle("short");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        step.findActionById(2).setTitle("secret3");
        // The confirmation differs from the password.
        step.findActionById(3).setTitle("secret4");
        LoginTest.click(step, 5);
        assertEquals(activity.getString(R.string.incorrect_password_confirmatin), ShadowToast.getTextOfLatestToast());
        assertEquals(step, LoginTest.step(activity));

        // Pops the phone step so that codeStep, which starts from the first screen, finds that
        // screen on top again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        GuidedStepSupportFragment code = codeStep(activity, "380501112244");
        // A code containing a letter is refused with the incorrect_code toast.
        code.findActionById(1).setTitle("12a4");
        LoginTest.click(code, 5);
        assertEquals(activity.getString(R.string.incorrect_code), ShadowToast.getTextOfLatestToast());
        int right = Integer.parseInt(backend.lastSmsCode("380501112244"));
        // A well-formed code that is surely wrong: one more than the right one, wrapped to four
        // digits. So 0042 becomes 0043 and 9999 becomes 0000.
        code.findActionById(1).setTitle(String.format("%04d", (right + 1) % 10000));
        LoginTest.click(code, 5);
        // The server's refusal comes back as a toast; the code step stays on top and no token is
        // stored.
        assertTrue(AppHarness.runUntil(() -> "The confirmation code is invalid"
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(code, LoginTest.step(activity));
        assertNull(SessionStore.getToken());
    }
}
