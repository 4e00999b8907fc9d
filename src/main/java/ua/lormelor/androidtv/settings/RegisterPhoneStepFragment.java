package ua.lormelor.androidtv.settings;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.widget.u_2;

import java.util.List;

import ua.utels.tv.tv.R;

/**
 * Same flow as the email sign-up, but it takes a phone number and passes the values to
 * PhoneVerificationFragment.
 */
public class RegisterPhoneStepFragment extends AuthStepFragment {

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

    private String getPhone() {
        String result = "";

        // Id 1 is the phone field declared first in w2.
        u_2 action = d2(1);
        if (action != null && action.l() != null) {
            result = action.l().toString();
        }

        return result;
    }

    private boolean passwordsMatch() {
        return getPasswordConfirmation().equals(getPassword());
    }

    private boolean isPasswordLongEnough() {
        return (getPassword().length() >= 6);
    }

    @Override
    public void D2(u_2 action) {
        // Only id 5 proceeds, and only when H() is non-null. The checks stop at the first failure.
        if (action.c() == 5L && H() != null) {
            if (!isPhoneValid()) {
                Toast.makeText(z(), R.string.incorrect_phone, Toast.LENGTH_LONG).show();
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

            PhoneVerificationFragment nextFragment = new PhoneVerificationFragment();
            Bundle args = new Bundle();
            // These keys must match the ones PhoneVerificationFragment reads.
            args.putString("PHONE_ARG", getPhone());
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
        return a0(R.string.register_with_phone);
    }

    public boolean isPhoneValid(){
        String phone = getPhone();
        // The number must be exactly 12 characters, such as "380" plus nine digits. A leading "+"
        // makes it 13 and fails. Patterns.PHONE alone would also accept spaces, dashes and
        // brackets.
        return phone.length() == 12 && Patterns.PHONE.matcher(phone).matches();
    }

    @Override
    public void w2(List<u_2> actions, Bundle savedInstanceState) {
        actions.add(new u_2.a_2(s())
                .n(a0(R.string.phone_input_hint))
                .i(1)
                .d(true)
                .e(InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_PHONE)
                .c(InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_PHONE)
                .b("380")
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
