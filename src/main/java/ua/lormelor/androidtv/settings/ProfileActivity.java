/*
 * Shows ProfileFragment as the full content and closes itself when the signed-in user changes. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it stays active for the
 * activity's whole life, including while it is in the background.
 */
package ua.lormelor.androidtv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.LocaleHelper;
import logging.Logger;
import app.settings.ProfileFragment;

public class ProfileActivity extends FragmentActivity {

    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the user-changed action finishes the activity; no data from the intent is read.
            switch (intent.getAction()) {
                case "triolan.Broadcast.UserChanged":
                    Logger.log("USER_CHANGED");
                    ProfileActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProfileFragment fragment = new ProfileFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserChanged");
        registerReceiver(userChangedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(userChangedReceiver);
        super.onDestroy();
    }
}
