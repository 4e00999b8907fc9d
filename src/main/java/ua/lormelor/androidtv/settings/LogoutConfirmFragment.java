/*
 * Guided step with two actions, log out and cancel, whose ids the click handler compares to pick a
 * path. Log out reads the current user from SessionStore and sends an asynchronous logout request
 * with that user's id. Both callbacks then do the same two things: clear the stored session and
 * close all guided steps. Cancel only closes the steps and leaves the session as it is. Title and
 * description come from string resources through the AuthStepFragment hooks.
 */
package ua.lormelor.androidtv.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.User;
import api.ApiClient;
import app.data.SessionStore;
import logging.Logger;

/**
 * Asks before logging out. Logging out closes the session on the server (auth/logout/{user id})
 * and then forgets it here, which sends UserChanged.
 */
public class LogoutConfirmFragment extends AuthStepFragment {

    /**
     * These ids only need to differ from each other within this step, because
     * onGuidedActionClicked matches on them.
     */
    private static final long ACTION_LOGOUT = 1;
    private static final long ACTION_CANCEL = 2;

    @Override
    protected String getTitle() {
        return getString(R.string.logout_title);
    }

    @Override
    protected String getDescription() {
        return getString(R.string.logout_description);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LOGOUT)
                .title(getString(R.string.logout_button))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CANCEL)
                .title(getString(R.string.cancel))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_LOGOUT) {
            logout();
        } else if (action.getId() == ACTION_CANCEL) {
            finishGuidedStepSupportFragments();
        }
    }

    private void logout() {
        // The activity is taken now, while the step is attached, because the callbacks run only
        // after the request ends, when the step may no longer be attached.
        final Context context = getActivity();
        User user = SessionStore.getUser();

        // The session is forgotten whatever the server answers, once the request has ended.
        ApiClient.getApi().logout(user.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx answer is only logged with its HTTP code; it does not stop the steps
                // below.
                if (!response.isSuccessful()) {
                    Logger.log("logout failed: %s", response.code());
                }
                SessionStore.clearSession(context);
                finishGuidedStepSupportFragments();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.logError(t, "logout");
                SessionStore.clearSession(context);
                finishGuidedStepSupportFragments();
            }
        });
    }
}
