/*
 * Toggles each input of the ready state in turn and calls App.updateReadyState after each one,
 * counting AppStateChanged broadcasts. The final count of 8 is four false-to-true switches (first
 * load, banners, IP, channels) and four true-to-false ones (banners, IP, channels, release). The
 * last updateReadyState repeats false and must not add a ninth.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.ChannelProvider;
import app.data.IpManager;
import app.data.ProviderRepository;
import app.data.TopBannersManager;

/**
 * App.updateReadyState: ready needs the settings, the channels, the IP and the banners; the
 * application's own receiver takes a settings load the whole way; AppStateChanged only on a change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppReadyStateTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    @Test
    public void readyNeedsSettingsChannelsIpAndBanners() {
        Context app = RuntimeEnvironment.getApplication();
        int[] changes = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("triolan.Broadcast.AppStateChanged"));

        // Called before anything has loaded, it stays false and sends nothing, which the count of
        // 1 after loading confirms.
        App.updateReadyState();
        assertFalse(App.isAppReady());
        ProviderRepository.load(app);
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        assertEquals(1, changes[0]);

        TopBannersManager.clearTopBanners();
        App.updateReadyState();
        assertFalse(App.isAppReady());
        TopBannersManager.updateTopBanners(app);
        assertTrue(AppHarness.runUntil(App::isAppReady, 10000));

        IpManager.INSTANCE.setDefaultIp(null);
        App.updateReadyState();
        assertFalse(App.isAppReady());
        IpManager.INSTANCE.setDefaultIp("127.0.0.1");
        App.updateReadyState();
        // Setting the IP back needs no wait, since the settings, channels and banners are still
        // present.
        assertTrue(App.isAppReady());

        ChannelProvider.clear();
        App.updateReadyState();
        assertFalse(App.isAppReady());
        ProviderRepository.update();
        assertTrue(AppHarness.runUntil(App::isAppReady, 10000));

        ProviderRepository.release();
        App.updateReadyState();
        assertFalse(App.isAppReady());
        App.updateReadyState();
        // Waits so that a late broadcast from the repeated call would still be counted.
        AppHarness.runUntil(() -> false, 200);
        assertEquals(8, changes[0]);
    }
}
