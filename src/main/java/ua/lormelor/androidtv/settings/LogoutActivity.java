/*
 * Shows the logout confirmation as the root guided step in a locale-wrapped activity.
 */
package ua.lormelor.androidtv.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.util.LocaleHelper;

public class LogoutActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The step is added only on a fresh start. After recreation the fragment manager restores
        // the existing step, and adding it again would create a second copy.
        if (null == savedInstanceState) {
            GuidedStepSupportFragment.addAsRoot(this, new LogoutConfirmFragment(), android.R.id.content);
        }
    }
}
