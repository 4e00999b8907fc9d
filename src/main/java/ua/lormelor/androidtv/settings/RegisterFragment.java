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

import ua.utels.tv.tv.R;
import api.ApiClient;
import logging.Logger;
import app.data.SessionStore;

/**
 * Final step of email sign-up. It sends the values stored under EMAIL_ADDRESS_ARG, PASSWORD_ARG
 * and PASSWORD_CONFIRM_ARG to ApiClient.register and reports the result.
 */
public class RegisterFragment extends AuthFragment {

    /**
     * This is set as soon as a request starts. It stops U0 from sending a second request on a
     * later resume, and it lets UserUpdated broadcasts act.
     */
    boolean authStarted = false;

    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserUpdated":
                    // UserUpdated broadcasts that arrive before this fragment has sent its own
                    // request are ignored.
                    if (authStarted) {
                        f2();
                    }
                    break;
            }
        }
    };

    private void finishStep() {
        if (H() != null) {
            H().V0();
        }
    }

    private void startRegistration() {
        authStarted = true;
        // These stay null when x() gives no bundle. TextUtils.isEmpty treats null and "" alike in
        // the check below.
        String emailAddress = null;
        String password = null;
        String passwordConfirm = null;

        Bundle bundle = x();
        if (bundle != null) {
            emailAddress = x().getString("EMAIL_ADDRESS_ARG", "");
            password = x().getString("PASSWORD_ARG", "");
            passwordConfirm = x().getString("PASSWORD_CONFIRM_ARG", "");
        }

        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            finishStep();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email", emailAddress);
        params.put("password", password);
        params.put("password_confirmation", passwordConfirm);

        ApiClient.register(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> result = response.body();

                if (result != null) {
                    // register successful
                    String token = result.get("token");

                    // Only a non-null body counts as success. If the map has no "token" key, get
                    // returns null and that null is what gets passed on.
                    SessionStore.saveToken(s(), token);
                    Logger.debug("token received");
                    Bundle mFirebaseLoginBundle = new Bundle();
                    mFirebaseLoginBundle.putString("method", "lormelor");
                    mFirebaseLoginBundle.putBoolean("success", true);
                    mFirebaseAnalytics.logEvent("login", mFirebaseLoginBundle);
                } else {
                    try {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            Logger.debug("Error body %s", errorBody);
                            // The error body can be read only once. Only the shape errors.email[0]
                            // is understood; any other JSON throws JSONException and falls back to
                            // the generic message with the HTTP code.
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
                // Code 0 marks a transport failure, where there is no HTTP status.
                showRegisterError(null, 0);
                Logger.error("Register error: %s", t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void P0() {
        super.P0();
        // This pairs with the registration in U0, so the receiver is only active between U0 and
        // P0.
        s().unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    public void U0() {
        super.U0();

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");

        s().registerReceiver(userUpdatedReceiver, filter);

        if (!authStarted) {
            startRegistration();
        }
    }

    @Override
    public void W0() {
        super.W0();
    }

    @Override
    protected String getTitle() {
        return a0(R.string.register_with_email);
    }

    @Override
    protected String getBreadcrumb() {
        return a0(R.string.dialog_auth);
    }

    public void showRegisterError(String errorMessage, int code) {
        Bundle mFirebaseLoginBundle = new Bundle();
        mFirebaseLoginBundle.putString("method", "lormelor");
        mFirebaseLoginBundle.putBoolean("success", false);
        mFirebaseAnalytics.logEvent("login", mFirebaseLoginBundle);

        // For example, a 422 response gives the base text plus " (422)". Server text, when
        // present, goes on a new line.
        String message = a0(R.string.register_error_message) + " (" + code + ")";
        if (errorMessage != null) {
            message +=  "\n" + errorMessage;
        }

        Logger.debug("onLoginFailed %s", message);
        MessageDialogFragment messageDialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", a0(R.string.register_error_title));
        args.putString("arg_message", message);
        messageDialog.H1(args);

        // The step is finished before the dialog is shown. When H() is null, a Toast carries the
        // message instead.
        finishStep();
        if (H() != null) {
            androidx.leanback.app.g_2.W1(H(), messageDialog);
        } else {
            Toast.makeText(s(), message, Toast.LENGTH_LONG).show();
        }
    }
}
