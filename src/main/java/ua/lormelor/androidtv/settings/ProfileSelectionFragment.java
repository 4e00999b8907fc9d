/*
 * Guided step that offers to continue with the stored profile or to log out. The description reads
 * the profile from SessionStore on every call, so a profile with a user must already be stored
 * when the step is shown. Continue closes all guided steps. Log out opens LogoutActivity, then
 * closes the steps, leaving the logout itself to that activity.
 */
package ua.lormelor.androidtv.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.UserProfile;
import app.data.SessionStore;

/**
 * Shown by LogInActivity when a profile (user and token) is stored: go on with it, or log out.
 */
public class ProfileSelectionFragment extends AuthStepFragment {

    private static final long ACTION_CONTINUE = 1;
    private static final long ACTION_LOGOUT = 2;

    @Override
    protected String getTitle() {
        return getString(R.string.profile_title);
    }

    @Override
    protected String getDescription() {
        UserProfile profile = SessionStore.getUserProfile(getActivity());
        // A label L and contract 12345 give "L 12345", with one space between them.
        return getString(R.string.profile_personal_account) + " " + profile.user.getContract();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CONTINUE)
                .title(getString(R.string.profile_continue))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LOGOUT)
                .title(getString(R.string.logout_button))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_CONTINUE) {
            // The stored session stays as it is.
            finishGuidedStepSupportFragments();
        } else if (action.getId() == ACTION_LOGOUT) {
            startActivity(new Intent(getActivity(), LogoutActivity.class));
            // The steps close right after the launch, so coming back from LogoutActivity does not
            // show this choice again.
            finishGuidedStepSupportFragments();
        }
    }
}
