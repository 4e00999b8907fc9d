/*
 * Hosts the video playback fragment and manages a connection-loss dialog shown over it. onCreate
 * puts a VideoPlaybackFragment into the controls container and registers a receiver that closes
 * the activity on one broadcast action. onDestroy unregisters that receiver. The public
 * showNoConnectionScreen and hideNoConnectionScreen share the noConnectionFragment field, and the
 * dialog's retry callback asks the playback fragment to restart playback.
 */
package ua.lormelor.androidtv.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.ButterKnife;

import app.dialogs.ConnectingFragment;
import app.util.LocaleHelper;
import logging.Logger;
import ua.lormelor.androidtv.TimeTickActivity;
import ua.utels.tv.tv.R;

public class VideoPlaybackActivity extends TimeTickActivity {
    VideoPlaybackFragment controlsFragment;
    /**
     * Any broadcast that matches the filter set in onCreate ends the activity; the intent's
     * contents are never read.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoPlaybackActivity.this.finish();
        }
    };

    ConnectingFragment noConnectionFragment;

    private void retryPlayback() {
        controlsFragment.restartPlayback();
    }

    public void hideNoConnectionScreen() {
        Logger.log("hideNoConnectionScreen");
        if (noConnectionFragment != null) {
            noConnectionFragment.dismiss();
        }
        noConnectionFragment = null;
    }

    public void showNoConnectionScreen() {
        Logger.log("showNoConnectionScreen");
        // A new dialog is created when none is tracked or the tracked one is not visible. A
        // visible dialog is reused and only switched to its reconnecting state, so repeated calls
        // do not stack dialogs.
        if (noConnectionFragment == null || !noConnectionFragment.isVisible()) {
            noConnectionFragment = new ConnectingFragment(() -> {
                retryPlayback();
            });
            noConnectionFragment.show(getSupportFragmentManager(), null);
        } else {
            noConnectionFragment.showReconnecting();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithLocale(base));
    }

    @Override
    public void onBackPressed() {
        // While a connection dialog is tracked, Back dismisses it and also closes the whole
        // activity instead of returning to playback.
        if (noConnectionFragment != null) {
            hideNoConnectionScreen();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        controlsFragment = new VideoPlaybackFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.playback_controls_container, controlsFragment).commit();
        ButterKnife.bind(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.IsNotUtelsNetwork");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver is not left registered
        // after the activity is destroyed.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
