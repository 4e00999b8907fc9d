/*
 * Collects an email and a password in a guided step and, when the submit action is clicked, checks
 * them and pushes a LoginFragment that carries both as arguments. Field values are read back from
 * the titles of the editable actions 1 and 2, which onCreateActions declares. The email check runs
 * before the password check, and the next step is only added when both pass.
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

public class LoginEmailStepFragment extends AuthStepFragment {

    private boolean isEmailValid() {
        String email = getEmail();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads action 1's title, because an editable GuidedAction keeps the typed text in its title.
     * Every space is stripped, and "" comes back when the action or its title is missing.
     */
    private String getEmail() {
        String result = "";

        GuidedAction action = findActionById(1);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString().replace(" ", "");
        }

        return result;
    }

    /**
     * Unlike getEmail, spaces are kept as typed. Gives "" when action 2 or its title is missing.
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
     * The password needs at least 6 characters, so "12345" fails and "123456" passes.
     */
    private boolean isPasswordLongEnough() {
        return (getPassword().length() >= 6);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Text fields also reach onGuidedActionClicked, and only id 5 proceeds. getFragmentManager()
        // is not checked here, unlike in the sign-up steps.
        if (action.getId() != 5L) {
            return;
        }

        if (!isEmailValid()) {
            Toast.makeText(getContext(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
            return;
        }

        if (!isPasswordLongEnough()) {
            Toast.makeText(getContext(), R.string.incorrect_password, Toast.LENGTH_LONG).show();
            return;
        }

        // The keys must match what LoginFragment reads. The email passed on is the space-stripped
        // value from getEmail.
        LoginFragment nextFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("EMAIL_ADDRESS_ARG", getEmail());
        args.putString("PASSWORD_ARG", getPassword());
        nextFragment.setArguments(args);

        GuidedStepSupportFragment.add(getFragmentManager(), nextFragment);
    }

    @Override
    protected String getMenuTitle() {
        return getString(R.string.menu_item_login);
    }

    @Override
    protected String getDescription() {
        return getString(R.string.login_with_email_description);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.login_with_email);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Ids 1 and 2 are the ones that getEmail and getPassword look up with findActionById.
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
        // Id 5 is the submit action tested in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(5L)
                .title(getString(R.string.login_button))
                .build());
    }
}
