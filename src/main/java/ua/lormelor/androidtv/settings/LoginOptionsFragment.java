/*
 * Builds four guided actions with fixed ids and maps a click on each one to the next sign-in step.
 * That step is pushed onto the fragment back stack, so going back returns to this list. Title and
 * breadcrumb come from string resources through AuthStepFragment's hooks.
 */
package ua.lormelor.androidtv.settings;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.utels.tv.tv.R;

/**
 * First sign-in step: the ways to log in or sign up, each opening its own step.
 */
public class LoginOptionsFragment extends AuthStepFragment {

    /**
     * The ids only need to be distinct within this step, since onGuidedActionClicked compares
     * against them.
     */
    private static final long ACTION_LOGIN_EMAIL = 1;
    private static final long ACTION_LOGIN_MOBILE = 2;
    private static final long ACTION_REGISTER_EMAIL = 3;
    private static final long ACTION_REGISTER_PHONE = 4;

    @Override
    protected String getTitle() {
        return getString(R.string.menu_item_login);
    }

    @Override
    protected String getBreadcrumb() {
        return getString(R.string.dialog_auth);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Actions are added in display order: two ways to log in, then two ways to sign up.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LOGIN_EMAIL)
                .title(getString(R.string.login_with_email))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LOGIN_MOBILE)
                .title(getString(R.string.login_with_mobile))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_REGISTER_EMAIL)
                .title(getString(R.string.register_with_email))
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_REGISTER_PHONE)
                .title(getString(R.string.register_with_phone))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        GuidedStepSupportFragment nextFragment;
        if (action.getId() == ACTION_LOGIN_EMAIL) {
            nextFragment = new LoginEmailStepFragment();
        } else if (action.getId() == ACTION_LOGIN_MOBILE) {
            // The mobile option opens the step that waits for a phone on the same network, not a
            // form.
            nextFragment = new BonjourFragment();
        } else if (action.getId() == ACTION_REGISTER_EMAIL) {
            nextFragment = new RegisterEmailStepFragment();
        } else if (action.getId() == ACTION_REGISTER_PHONE) {
            nextFragment = new RegisterPhoneStepFragment();
        } else {
            // Any other id leaves the screen as it is.
            return;
        }
        // add puts the new step on the back stack with leanback's guided-step transition.
        GuidedStepSupportFragment.add(getFragmentManager(), nextFragment);
    }
}
