/*
 * Sends one registration request with an email, a password and a confirmation taken from its
 * arguments, on the first onResume only. On success the token is saved through a locale-wrapped
 * application context and an analytics event is logged; the guided steps then close when a
 * UserUpdated broadcast arrives after the request has started. On failure showRegisterError builds
 * a message from the HTTP code and, when the error body holds one, the first email error. It then
 * pops this step and shows a dialog, or a Toast when no fragment manager is left. appContext is
 * captured in startRegistration and used by the callbacks and by showRegisterError, so neither
 * depends on the activity still being attached.
 */
package ua.lormelor.androidtv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.leanback.app.GuidedStepSupportFragment;

import ua.utels.tv.tv.R;
import api.ApiClient;
import app.util.LocaleHelper;
import logging.Logger;
import app.data.SessionStore;

public class RegisterFragment extends AuthFragment {

    /**
     * This is set as soon as a request starts. It stops onResume from sending a second request on a
     * later resume, and it lets UserUpdated broadcasts act.
     */
    boolean authStarted = false;

    /**
     * The application's context in the chosen language, kept for an answer that comes after the
     * fragment has left its activity.
     */
    private Context appContext;

    /**
     * The receiver closes all guided steps on UserUpdated, but only once a registration request
     * has started.
     */
    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserUpdated":
                    if (authStarted) {
                        finishGuidedStepSupportFragments();
                    }
                    break;
            }
        }
    };

    /**
     * Pops the back stack when a fragment manager is present, and otherwise does nothing.
     */
    private void finishStep() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Sets authStarted and appContext first. showRegisterError reads appContext, so it relies on
     * this method having run.
     */
    private void startRegistration() {
        authStarted = true;
        appContext = LocaleHelper.wrapWithLocale(requireContext().getApplicationContext());
        // These stay null when getArguments() gives no bundle. TextUtils.isEmpty treats null and "" alike in
        // the check below.
        String emailAddress = null;
        String password = null;
        String passwordConfirm = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            emailAddress = getArguments().getString("EMAIL_ADDRESS_ARG", "");
            password = getArguments().getString("PASSWORD_ARG", "");
            passwordConfirm = getArguments().getString("PASSWORD_CONFIRM_ARG", "");
        }

        // Any of the three being null or "" closes the step without a request; for example a
        // bundle without "PASSWORD_CONFIRM_ARG" reads it as "" and pops.
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            finishStep();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email", emailAddress);
        params.put("password", password);
        params.put("password_confirmation", passwordConfirm);

        // The server gets all three fields; the step fragments already checked that the two
        // passwords match.
        ApiClient.register(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // A null body means a non-2xx response or an empty body, and both are handled as
                // failure.
                Map<String, String> result = response.body();

                if (result != null) {
                    // register successful
                    String token = result.get("token");

                    // appContext is used instead of the activity, so the token can be saved after
                    // the fragment has detached.
                    SessionStore.saveToken(appContext, token);
                    Logger.debug("token received");
                    Bundle mFirebaseLoginBundle = new Bundle();
                    mFirebaseLoginBundle.putString("method", "lormelor");
                    mFirebaseLoginBundle.putBoolean("success", true);
                    analytics.logEvent("login", mFirebaseLoginBundle);
                } else {
                    try {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            Logger.debug("Error body %s", errorBody);
                            // The error body is expected to look like
                            // {"errors":{"email":["..."]}}. For example a 422 with
                            // {"errors":{"email":["has already been taken"]}} gives the dialog
                            // text register_error_message + " (422)\nhas already been taken". When
                            // "errors" or "email" is missing, or the JSON cannot be read, the
                            // catch below shows the code alone.
                            JSONObject jObjError = new JSONObject(errorBody.string());
                            String errorMessage = jObjError.getJSONObject("errors").getJSONArray("email").get(0).toString();
                            showRegisterError(errorMessage, response.code());
                        } else {
                            showRegisterError(null, response.code());
                        }
                    } catch (IOException | JSONException e) {
                        Logger.exception(e);
                        e.printStackTrace();
                        showRegisterError(null, response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                // No HTTP response exists here, so 0 is passed and the message ends in " (0)".
                showRegisterError(null, 0);
                Logger.error("Register error: %s", t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is only active between
        // onResume and onPause.
        getActivity().unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");

        getActivity().registerReceiver(userUpdatedReceiver, filter);

        // The request starts only on the first resume. Later resumes only re-register the
        // receiver.
        if (!authStarted) {
            startRegistration();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.register_with_email);
    }

    @Override
    protected String getActionTitle() {
        return getString(R.string.register_in_progress);
    }

    @Override
    protected String getBreadcrumb() {
        return getString(R.string.dialog_auth);
    }

    /**
     * Logs a failed event, then builds the message from appContext's strings, so it follows the
     * chosen language even when the fragment is detached.
     */
    public void showRegisterError(String errorMessage, int code) {
        Bundle mFirebaseLoginBundle = new Bundle();
        mFirebaseLoginBundle.putString("method", "lormelor");
        mFirebaseLoginBundle.putBoolean("success", false);
        analytics.logEvent("login", mFirebaseLoginBundle);

        // With code 500 and no server text the message is the register_error_message string
        // followed by " (500)". With server text, that text goes on a new line.
        String message = appContext.getString(R.string.register_error_message) + " (" + code + ")";
        if (errorMessage != null) {
            message +=  "\n" + errorMessage;
        }

        Logger.debug("onLoginFailed %s", message);
        MessageDialogFragment messageDialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", appContext.getString(R.string.register_error_title));
        args.putString("arg_message", message);
        messageDialog.setArguments(args);

        // The step is finished before the dialog is shown. When getFragmentManager() is null, a
        // Toast carries the message instead.
        finishStep();
        if (getFragmentManager() != null) {
            GuidedStepSupportFragment.add(getFragmentManager(), messageDialog);
        } else {
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
    }
}
