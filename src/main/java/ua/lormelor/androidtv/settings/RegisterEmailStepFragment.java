/*
 * Collects an email, a password and a password confirmation in a guided step. When the submit
 * action is clicked and a fragment manager is present, it checks them and pushes a
 * RegisterFragment carrying all three as arguments. The values are read from the titles of the
 * editable actions 1, 2 and 3 declared in onCreateActions. The checks run in a fixed order (email,
 * length, match) and the first failure shows a toast and stops.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.utels.tv.tv.R;

public class RegisterEmailStepFragment extends AuthStepFragment {

    private boolean isEmailValid() {
        String email = getEmail();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Gives action 1's title exactly as typed, or "" when the action or its title is missing.
     */
    private String getEmail() {
        String result = "";

        // Field ids 1, 2 and 3 and button id 5 must match the ids given in onCreateActions.
        GuidedAction action = findActionById(1);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString();
        }

        return result;
    }

    /**
     * Gives action 2's title as typed, or "" when it is missing.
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
     * The comparison is exact and case-sensitive, so "Secret1" and "secret1" differ. Two empty
     * fields would match, but the length check runs first and rejects an empty password.
     */
    private boolean passwordsMatch() {
        return getPasswordConfirmation().equals(getPassword());
    }

    /**
     * The password needs at least 6 characters; for example "abcde" fails and "abcdef" passes.
     */
    private boolean isPasswordLongEnough() {
        return (getPassword().length() >= 6);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Text fields also reach onGuidedActionClicked, and only id 5 proceeds. The checks run in order and stop at
        // the first failure, so at most one toast shows.
        if (action.getId() == 5L && getFragmentManager() != null) {
            if (!isEmailValid()) {
                Toast.makeText(getContext(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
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

            // The three keys must match the ones RegisterFragment reads in startRegistration.
            RegisterFragment nextFragment = new RegisterFragment();
            Bundle args = new Bundle();
            args.putString("EMAIL_ADDRESS_ARG", getEmail());
            args.putString("PASSWORD_ARG", getPassword());
            args.putString("PASSWORD_CONFIRM_ARG", getPasswordConfirmation());
            nextFragment.setArguments(args);

            GuidedStepSupportFragment.add(getFragmentManager(), nextFragment);
        }
    }


    @Override
    protected String getDescription() {
        return getString(R.string.register_with_email_description);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.register_with_email);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The ids given here are the ones the getters and onGuidedActionClicked depend on.
        // Changing one means changing both places.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.email_input_hint))
                .id(1)
                .editable(true)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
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
     * The step uses Theme_Wizard_Setup instead of the theme it would get from the base class.
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup;
    }
}
