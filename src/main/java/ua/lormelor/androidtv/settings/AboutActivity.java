/*
 * Shows the about screen as the activity's whole content. The base context is wrapped with the
 * app's locale before any resources are read.
 */
package ua.lormelor.androidtv.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.LocaleHelper;
import app.settings.AboutFragment;

public class AboutActivity extends FragmentActivity {
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping happens in attachBaseContext so that every later resource lookup in this
        // activity uses the chosen locale.
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutFragment fragment = new AboutFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
