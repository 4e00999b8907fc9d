/*
 * Sends one login request with a phone number or an email plus a password taken from its
 * arguments, then reports the result. startLogin runs on the first onResume only, guarded by
 * authStarted. On success the token is saved and an analytics event is logged, and the step waits:
 * all guided steps close when a UserUpdated broadcast arrives, and the receiver for it is
 * registered in onResume and unregistered in onPause. On failure showLoginError logs a failed
 * event, pops this step and shows a message dialog, or a Toast when no fragment manager is left.
 */
package ua.lormelor.androidtv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.leanback.app.GuidedStepSupportFragment;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.APIError;
import api.ApiClient;
import api.ApiErrorReporter;
import logging.Logger;
import app.data.SessionStore;

public class LoginFragment extends AuthFragment {

    /**
     * startLogin sets this before sending its request. It stops later resumes from logging in
     * again and lets the UserUpdated receiver close the steps.
     */
    boolean authStarted = false;

    /**
     * The receiver closes all guided steps only after a login has started, so a UserUpdated
     * broadcast that arrives earlier leaves the step open.
     */
    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserUpdated":
                    Logger.debug("USER_UPDATED; authStarted %s", authStarted);
                    if (authStarted) {
                        finishGuidedStepSupportFragments();
                    }
                    break;
            }
        }
    };

    /**
     * Pops the fragment manager's back stack. It does nothing once the fragment has no manager.
     */
    private void finishStep() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the request body from the arguments and calls ApiClient.login. The callbacks either
     * save the token or route to showLoginError.
     */
    private void startLogin() {
        authStarted = true;
        // getArguments() is used without a null check here, so the arguments must be set before
        // onResume. Missing
        // keys default to "".
        String phone = getArguments().getString("PHONE_ARG", "");
        String emailAddress = getArguments().getString("EMAIL_ADDRESS_ARG", "");
        String password = getArguments().getString("PASSWORD_ARG", "");

        if (((TextUtils.isEmpty(emailAddress) && TextUtils.isEmpty(phone)) || TextUtils.isEmpty(password))) {
            finishStep();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // A non-empty phone takes priority, so only "phone" is sent when both phone and email are
        // present.
        if (phone.length() > 0) {
            params.put("phone", phone);
        } else {
            params.put("email", emailAddress);
        }
        params.put("password", password);

        ApiClient.login(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // A null body is treated as failure. Retrofit leaves the body null for non-2xx
                // responses, so their error content goes through ApiErrorReporter.parseError.
                Map<String, String> result = response.body();

                if (result != null) {
                    // login successful
                    String token = result.get("token");

                    // This branch neither pops the step nor shows anything. Closing is left to the
                    // UserUpdated receiver.
                    SessionStore.saveToken(getActivity(), token);
                    Logger.debug("token received");
                    Bundle mFirebaseLoginBundle = new Bundle();
                    mFirebaseLoginBundle.putString("method", "lormelor");
                    mFirebaseLoginBundle.putBoolean("success", true);
                    analytics.logEvent("login", mFirebaseLoginBundle);
                } else {
                    APIError error = ApiErrorReporter.parseError(response);

                    showLoginError(error);
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                // A transport or conversion failure has no APIError, so the generic failure text
                // is shown.
                showLoginError(null);
                Logger.error("Login error: %s", t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregister must pair with the register in onResume.
        getActivity().unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");

        // This pairs with the unregister in onPause.
        getActivity().registerReceiver(userUpdatedReceiver, filter);

        // The check keeps a resume after a dialog or a pause from sending a second login.
        if (!authStarted) {
            startLogin();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.login_with_email);
    }

    @Override
    protected String getActionTitle() {
        return getString(R.string.login_in_progress);
    }

    @Override
    protected String getBreadcrumb() {
        return getString(R.string.dialog_auth);
    }

    /**
     * Builds the failure dialog. With an error the message is its text plus its status in
     * parentheses, for example "Wrong password (401)"; with null, the login_failed_title string
     * serves as both title and message.
     */
    public void showLoginError(APIError error) {
        Bundle mFirebaseLoginBundle = new Bundle();
        mFirebaseLoginBundle.putString("method", "lormelor");
        mFirebaseLoginBundle.putBoolean("success", false);
        analytics.logEvent("login", mFirebaseLoginBundle);

        String message = getString(R.string.login_failed_title);
        if (error != null) {
            message = error.getMessage() + " (" + error.getStatus() + ")";
        }

        MessageDialogFragment messageDialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", getString(R.string.login_failed_title));
        args.putString("arg_message", message);
        messageDialog.setArguments(args);

        // The step is finished before the dialog is shown. When getFragmentManager() is null, a
        // Toast carries the message instead.
        finishStep();
        if (getFragmentManager() != null) {
            GuidedStepSupportFragment.add(getFragmentManager(), messageDialog);
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
