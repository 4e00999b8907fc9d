/*
 * Base activity that refreshes program, banner and session data once a minute while resumed,
 * driven by the system ACTION_TIME_TICK broadcast. It refreshes once more on every resume. The
 * receiver is registered in onResume and unregistered in onPause, so no ticks are handled while
 * paused. ACTION_TIME_TICK can only be received through a receiver registered in code like this
 * one.
 */
package ua.lormelor.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import app.data.LiteProgramCache;
import app.data.SessionStore;
import app.data.TopBannersManager;

public class TimeTickActivity extends FragmentActivity {
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    refreshTimeDependentData();
                    break;
            }
        }
    };

    private void registerTimeTickReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        this.registerReceiver(timeTickReceiver, filter);
    }

    private void refreshTimeDependentData() {
        LiteProgramCache.updateLitePrograms(this);
        TopBannersManager.updateTopBanners(this);
        SessionStore.refresh(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // IllegalArgumentException is thrown when the receiver is not registered.
            this.unregisterReceiver(timeTickReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerTimeTickReceiver();
        // Refreshes immediately, since the next tick can be up to a minute away.
        refreshTimeDependentData();
    }


}
