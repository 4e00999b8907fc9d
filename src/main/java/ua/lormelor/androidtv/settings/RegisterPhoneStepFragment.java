/*
 * Collects a phone number, a password and a confirmation in a guided step. When the submit action
 * is clicked and a fragment manager is present, it checks them and pushes a
 * PhoneVerificationFragment carrying the three values. The values are read from the titles of the
 * editable actions 1, 2 and 3 declared in onCreateActions. The checks run phone first, then
 * password length, then match, and the first failure shows a toast.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.utels.tv.tv.R;

public class RegisterPhoneStepFragment extends AuthStepFragment {

    /**
     * Gives action 2's title as typed, or "" when the action or its title is missing.
     */
    private String getPassword() {
        String result = "";

        GuidedAction action = findActionById(2);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString();
        }

        return result;
    }

    /**
     * Gives action 3's title as typed, or "" when it is missing.
     */
    private String getPasswordConfirmation() {
        String result = "";

        GuidedAction action = findActionById(3);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString();
        }

        return result;
    }

    /**
     * The phone comes back untrimmed, or "" when the action or its title is missing.
     */
    private String getPhone() {
        String result = "";

        // Id 1 is the phone field declared first in onCreateActions.
        GuidedAction action = findActionById(1);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString();
        }

        return result;
    }

    /**
     * The comparison is an exact string equality. The length check runs before it, so an empty
     * pair never gets this far.
     */
    private boolean passwordsMatch() {
        return getPasswordConfirmation().equals(getPassword());
    }

    /**
     * The password needs at least 6 characters; for example "12345" fails and "123456" passes.
     */
    private boolean isPasswordLongEnough() {
        return (getPassword().length() >= 6);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only id 5 proceeds, and only when getFragmentManager() is non-null. The checks stop at the
        // first failure.
        if (action.getId() == 5L && getFragmentManager() != null) {
            if (!isPhoneValid()) {
                Toast.makeText(getContext(), R.string.incorrect_phone, Toast.LENGTH_LONG).show();
                return;
            }

            if (!isPasswordLongEnough()) {
                Toast.makeText(getContext(), R.string.incorrect_password, Toast.LENGTH_LONG).show();
                return;
            }

            if (!passwordsMatch()) {
                Toast.makeText(getContext(), R.string.incorrect_password_confirmatin, Toast.LENGTH_LONG).show();
                return;
            }

            // "PHONE_ARG" and "PASSWORD_ARG" use the same names that LoginFragment reads, together
            // with "PASSWORD_CONFIRM_ARG".
            PhoneVerificationFragment nextFragment = new PhoneVerificationFragment();
            Bundle args = new Bundle();
            args.putString("PHONE_ARG", getPhone());
            args.putString("PASSWORD_ARG", getPassword());
            args.putString("PASSWORD_CONFIRM_ARG", getPasswordConfirmation());
            nextFragment.setArguments(args);

            GuidedStepSupportFragment.add(getFragmentManager(), nextFragment);
        }
    }


    /**
     * The phone step shows the same description string as the email registration step.
     */
    @Override
    protected String getDescription() {
        return getString(R.string.register_with_email_description);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.register_with_phone);
    }

    /**
     * The phone must be exactly 12 characters and match Patterns.PHONE. For example "123456789012"
     * passes, while "+123456789012" (13 characters) and "0123456789" (10 characters) fail on
     * length.
     */
    public boolean isPhoneValid(){
        String phone = getPhone();
        return phone.length() == 12 && Patterns.PHONE.matcher(phone).matches();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The description line under the phone field shows the fixed text "380". Ids 1 to 3 must
        // stay in step with the getters above.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.phone_input_hint))
                .id(1)
                .editable(true)
                .inputType(InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_PHONE)
                .editInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_PHONE)
                .description("380")
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.password_input_hint))
                .id(2)
                .editable(true)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.password_confirm_input_hint))
                .id(3)
                .editable(true)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .build());
        // Id 5 is the submit action tested in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(5L)
                .title(getString(R.string.register_button))
                .build());
    }

    /**
     * The step uses Theme_Wizard_Setup instead of the base theme.
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup;
    }
}
