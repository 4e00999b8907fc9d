/*
 * Guided step that makes three network calls, all carrying the phone from the arguments:
 * registration, code confirmation and code resend. onResume registers the receiver and starts
 * registration on the first resume only; onPause unregisters the receiver, so it listens only
 * while the step is resumed. Confirm checks the digits typed into the editable code action before
 * sending them, and a successful answer stores the token. Errors take two routes: a failed
 * registration replaces this step with a MessageDialogFragment, while failed confirm or resend
 * calls only show a toast.
 */
package ua.lormelor.androidtv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.APIError;
import api.ApiClient;
import api.ApiErrorReporter;
import logging.Logger;
import app.data.SessionStore;

/**
 * Last step of the phone sign-up. It sends the PHONE_ARG, PASSWORD_ARG and PASSWORD_CONFIRM_ARG
 * arguments to auth/register, which texts a code to the phone; the code entered here goes to
 * auth/register/phone/confirm and the token that comes back is saved. The code can be sent again.
 */
public class PhoneVerificationFragment extends AuthStepFragment {

    private static final long ACTION_CODE = 1;
    private static final long ACTION_CONFIRM = 5;
    private static final long ACTION_RESEND = 6;

    /**
     * Set once the sign-up request is sent, so a later resume does not send it again.
     */
    boolean registerStarted = false;

    /**
     * Set once the code is accepted; from then on UserUpdated finishes the sign-in steps.
     */
    boolean codeConfirmed = false;

    /**
     * The same instance is passed to registerReceiver in onResume and to unregisterReceiver in
     * onPause; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onResume admits only UserUpdated, so the switch has one case;
            // until the code is confirmed, the broadcast leaves the steps open.
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserUpdated":
                    if (codeConfirmed) {
                        finishGuidedStepSupportFragments();
                    }
                    break;
            }
        }
    };

    private String getPhone() {
        // Gives an empty string when the argument is absent, so the request maps and the
        // description never carry null.
        return getArguments().getString("PHONE_ARG", "");
    }

    /**
     * The editable action keeps its text in its title, which holds the hint set in onCreateActions
     * until something is entered. The text is trimmed, e.g. " 1234 " gives "1234". The result is
     * empty when the action or its title is missing.
     */
    private String getCode() {
        String result = "";

        GuidedAction action = findActionById(ACTION_CODE);
        if (action != null && action.getTitle() != null) {
            result = action.getTitle().toString().trim();
        }

        return result;
    }

    private void startRegistration() {
        // The flag is set before the request is sent, so it stays true even if the request fails;
        // a failure closes this step through showRegisterError anyway.
        registerStarted = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", getPhone());
        params.put("password", getArguments().getString("PASSWORD_ARG", ""));
        params.put("password_confirmation", getArguments().getString("PASSWORD_CONFIRM_ARG", ""));

        ApiClient.getApi().getRegisterPhone(params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success only means the code was sent; the token comes later from confirmCode.
                if (response.isSuccessful()) {
                    Logger.debug("sms code sent");
                } else {
                    showRegisterError(ApiErrorReporter.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network failure has no server message, so only the generic register text is
                // shown.
                showRegisterError(null);
                Logger.error("Register error: %s", t.getLocalizedMessage());
            }
        });
    }

    private void confirmCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", getPhone());
        params.put("code", code);

        ApiClient.getApi().confirmPhone(params).enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // Success is judged by a non-null body rather than by isSuccessful; Retrofit gives
                // a null body for non-2xx answers, and those go to parseError.
                Map<String, String> result = response.body();

                if (result != null) {
                    // The flag is set before the token is saved, so a UserUpdated broadcast
                    // arriving after the save finds it true and closes the steps.
                    codeConfirmed = true;
                    // get returns null when the body has no "token" key, and that null is what is
                    // passed to saveToken.
                    SessionStore.saveToken(getActivity(), result.get("token"));
                    Logger.debug("token received");
                } else {
                    showError(ApiErrorReporter.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showError(null);
                Logger.error("Confirm error: %s", t.getLocalizedMessage());
            }
        });
    }

    private void resendCode() {
        HashMap<String, String> params = new HashMap<>();
        // A resend needs only the phone; registration is not repeated.
        params.put("phone", getPhone());

        ApiClient.getApi().resendCode(params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), R.string.code_resent, Toast.LENGTH_LONG).show();
                } else {
                    showError(ApiErrorReporter.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError(null);
                Logger.error("Resend error: %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * A wrong code or a failed resend keeps this step open, so the code can be entered again.
     */
    private void showError(APIError error) {
        // A null error, from a network failure, falls back to the generic try-later text.
        String message = error != null ? error.getMessage() : getString(R.string.error_try_later);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * A failed sign-up closes this step and shows the message over the step before, as
     * RegisterFragment does.
     */
    private void showRegisterError(APIError error) {
        // The generic text always comes first; the server's message, when there is one, goes on a
        // new line after it.
        String message = getString(R.string.register_error_message);
        if (error != null) {
            message += "\n" + error.getMessage();
        }

        MessageDialogFragment messageDialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", getString(R.string.register_error_title));
        args.putString("arg_message", message);
        messageDialog.setArguments(args);

        // getFragmentManager returns null once the fragment is detached, which can happen before
        // the asynchronous answer arrives; a toast is then the only way left to show the message.
        if (getFragmentManager() != null) {
            // Popping this step first puts the message dialog over the step before, so its OK
            // returns to that step.
            getFragmentManager().popBackStack();
            GuidedStepSupportFragment.add(getFragmentManager(), messageDialog);
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_CONFIRM) {
            String code = getCode();
            // Rejects empty input and any non-digit text, e.g. "12a4", without sending a request.
            // The isEmpty check is needed because isDigitsOnly returns true for an empty string.
            if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
                Toast.makeText(getContext(), R.string.incorrect_code, Toast.LENGTH_LONG).show();
                return;
            }
            confirmCode(code);
        } else if (action.getId() == ACTION_RESEND) {
            resendCode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume; both use the activity, so the receiver
        // is registered at most once at a time.
        getActivity().unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");

        // This pairs with the unregister in onPause.
        getActivity().registerReceiver(userUpdatedReceiver, filter);

        if (!registerStarted) {
            startRegistration();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.phone_verification_title);
    }

    @Override
    protected String getDescription() {
        return getString(R.string.phone_verification_description, getPhone());
    }

    @Override
    protected String getBreadcrumb() {
        return getString(R.string.register_with_phone);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // inputType and editInputType are both numeric, so the keyboard offers digits; the digit
        // check before confirmCode still runs.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.sms_code_input_hint))
                .id(ACTION_CODE)
                .editable(true)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CONFIRM)
                .title(getString(R.string.confirm_button))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_RESEND)
                .title(getString(R.string.resend_code_button))
                .build());
    }
}
