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
 * Collects an email and password, checks them, and opens LoginFragment. There is no confirmation
 * field, unlike sign-up.
 */
public class LoginEmailStepFragment extends AuthStepFragment {

    private boolean isEmailValid() {
        String email = getEmail();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private String getEmail() {
        String result = "";

        u_2 action = d2(1);
        if (action != null && action.l() != null) {
            // Every space is removed, including inner ones, before validation and before the value
            // is passed on.
            result = action.l().toString().replace(" ", "");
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

    private boolean isPasswordLongEnough() {
        // Passwords need at least 6 characters, the same as in sign-up.
        return (getPassword().length() >= 6);
    }

    @Override
    public void D2(u_2 action) {
        // Text fields also reach D2, and only id 5 proceeds. H() is not checked here, unlike in
        // the sign-up steps.
        if (action.c() != 5L) {
            return;
        }

        if (!isEmailValid()) {
            Toast.makeText(z(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
            return;
        }

        if (!isPasswordLongEnough()) {
            Toast.makeText(z(), R.string.incorrect_password, Toast.LENGTH_LONG).show();
            return;
        }

        // PHONE_ARG is left unset, so LoginFragment reads "" for it and takes the email path.
        LoginFragment nextFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("EMAIL_ADDRESS_ARG", getEmail());
        args.putString("PASSWORD_ARG", getPassword());
        nextFragment.H1(args);

        androidx.leanback.app.g_2.W1(H(), nextFragment);
    }

    @Override
    protected String getMenuTitle() {
        return a0(R.string.menu_item_login);
    }

    @Override
    protected String getDescription() {
        return a0(R.string.login_with_email_description);
    }

    @Override
    protected String getTitle() {
        return a0(R.string.login_with_email);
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
        // Id 5 is the submit action tested in D2.
        actions.add(new u_2.a_2(s())
                .i(5L)
                .n(a0(R.string.login_button))
                .o());
    }
}
