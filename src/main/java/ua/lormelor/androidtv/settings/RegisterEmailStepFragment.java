package ua.lormelor.androidtv.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.widget.u_2;

import java.util.List;

import ua.utels.tv.tv.R;

/**
 * Collects the email, password and confirmation, checks them, and hands them to RegisterFragment
 * as arguments.
 */
public class RegisterEmailStepFragment extends AuthStepFragment {

    private boolean isEmailValid() {
        String email = getEmail();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private String getEmail() {
        String result = "";

        // Field ids 1, 2 and 3 and button id 5 must match the ids given in w2.
        u_2 action = d2(1);
        if (action != null && action.l() != null) {
            result = action.l().toString();
        }

        return result;
    }

    private String getPassword() {
        String result = "";

        u_2 action = d2(2);
        if (action != null && action.l() != null) {
            result = action.l().toString();
        }

        return result;
    }

    private String getPasswordConfirmation() {
        String result = "";

        u_2 action = d2(3);
        if (action != null && action.l() != null) {
            result = action.l().toString();
        }

        return result;
    }

    private boolean passwordsMatch() {
        // The comparison is exact, so case and spaces count. Unlike the login step, spaces are not
        // stripped here.
        return getPasswordConfirmation().equals(getPassword());
    }

    private boolean isPasswordLongEnough() {
        // Passwords need at least 6 characters. No other rule is checked.
        return (getPassword().length() >= 6);
    }

    @Override
    public void D2(u_2 action) {
        // Text fields also reach D2, and only id 5 proceeds. The checks run in order and stop at
        // the first failure, so at most one toast shows.
        if (action.c() == 5L && H() != null) {
            if (!isEmailValid()) {
                Toast.makeText(z(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                return;
            }

            if (!isPasswordLongEnough()) {
                Toast.makeText(z(), R.string.incorrect_password, Toast.LENGTH_LONG).show();
                return;
            }

            if (!passwordsMatch()) {
                Toast.makeText(z(), R.string.incorrect_password_confirmatin, Toast.LENGTH_LONG).show();
                return;
            }

            RegisterFragment nextFragment = new RegisterFragment();
            Bundle args = new Bundle();
            // These keys must match the ones RegisterFragment reads.
            args.putString("EMAIL_ADDRESS_ARG", getEmail());
            args.putString("PASSWORD_ARG", getPassword());
            args.putString("PASSWORD_CONFIRM_ARG", getPasswordConfirmation());
            nextFragment.H1(args);

            androidx.leanback.app.g_2.W1(H(), nextFragment);
        }
    }


    @Override
    protected String getDescription() {
        return a0(R.string.register_with_email_description);
    }

    @Override
    protected String getTitle() {
        return a0(R.string.register_with_email);
    }

    @Override
    public void w2(List<u_2> actions, Bundle savedInstanceState) {
        actions.add(new u_2.a_2(s())
                .n(a0(R.string.email_input_hint))
                .i(1)
                .d(true)
                .e(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .c(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .o());
        actions.add(new u_2.a_2(s())
                .n(a0(R.string.password_input_hint))
                .i(2)
                .d(true)
                .e(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .c(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .o());
        actions.add(new u_2.a_2(s())
                .n(a0(R.string.password_confirm_input_hint))
                .i(3)
                .d(true)
                .e(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .c(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .o());
        // Id 5 is the submit action tested in D2.
        actions.add(new u_2.a_2(s())
                .i(5L)
                .n(a0(R.string.register_button))
                .o());
    }

    @Override
    public int I2() {
        return R.style.Theme_Wizard_Setup;
    }
}
