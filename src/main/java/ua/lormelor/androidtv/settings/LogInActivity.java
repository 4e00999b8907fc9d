/*
 * Entry activity for signing in, which picks the root guided step from the stored profile. It
 * opens profile selection when a stored profile has both a user and a jwt, and the login options
 * otherwise. In both cases the launching intent's extras become the fragment's arguments.
 */
package ua.lormelor.androidtv.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.util.LocaleHelper;
import app.data.SessionStore;
import ua.lormelor.common.models.UserProfile;

public class LogInActivity extends FragmentActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    public void onBackPressed() {
        Fragment currFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());

        // Back has no effect while the current step is an AuthFragment; on any other step it
        // behaves normally.
        if (!(currFragment instanceof AuthFragment)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserProfile profile = SessionStore.getUserProfile(this);

        // All three must be present, so a profile missing either the user or the jwt counts as
        // signed out.
        if (profile != null && profile.user != null && profile.jwt != null) {
            ProfileSelectionFragment fragment = new ProfileSelectionFragment();
            fragment.setArguments(getIntent().getExtras());
            GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        } else {
            LoginOptionsFragment fragment = new LoginOptionsFragment();
            fragment.setArguments(getIntent().getExtras());
            GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }
}
