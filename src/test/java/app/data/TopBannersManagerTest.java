/*
 * Drives TopBannersManager through its static INSTANCE, first before the app is ready and then
 * after a full ProviderRepository load. TopBannersUpdated broadcasts are counted with a receiver
 * registered on the application. Banner lists are injected with setTopBanners, each with a ttl set
 * relative to the current time, so the test decides whether a list is still fresh.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.lormelor.androidtv.App;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.common.models.TopBanners;

/**
 * TopBannersManager: action banners and channel banners of known channels show; a list is asked for again only
 * once its ttl has passed; TopBannersUpdated when the shown list changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TopBannersManagerTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    /**
     * Builds a list whose ttl is now plus the offset, written with a zone offset and read back by
     * a Gson using the same pattern. A negative offset such as -60000 gives a list already a
     * minute past its ttl.
     */
    static TopBanners banners(long ttlFromNow, String data) {
        String format = "yyyy-MM-dd'T'HH:mm:ssXXX";
        Gson gson = new GsonBuilder().setDateFormat(format).create();
        String ttl = new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() + ttlFromNow));
        return gson.fromJson("{'ttl': '" + ttl + "', 'data': " + data + "}", TopBanners.class);
    }

    @Test
    public void bannersShownAndRefreshed() {
        Context app = RuntimeEnvironment.getApplication();
        int[] updates = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("triolan.Broadcast.TopBannersUpdated"));

        TopBannersManager.updateTopBanners(app);
        AppHarness.runUntil(() -> false, 500);
        // Before the app is ready, an update request loads nothing, so the manager still holds no
        // list.
        assertNull(TopBannersManager.INSTANCE.getTopBanners());
        ProviderRepository.load(app);
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));

        TopBanners one = banners(3600_000, "[{'id': 1, 'type': 2, 'channel_id': 3},"
                + " {'id': 2, 'type': 2, 'channel_id': 99}, {'id': 3, 'type': 2, 'channel_id': 0},"
                + " {'id': 5, 'type': 0, 'channel_id': 0}]");
        TopBannersManager.INSTANCE.setTopBanners(one);
        // Of the four banners only id 1 (channel 3, a known channel) and id 5 (type 0) are shown.
        // Channel 99 is unknown, and channel 0 names no channel.
        assertEquals(2, TopBannersManager.getAllBanners().size());
        assertEquals(1, TopBannersManager.getAllBanners().get(0).getId());
        assertEquals(5, TopBannersManager.getAllBanners().get(1).getId());

        updates[0] = 0;
        TopBannersManager.updateTopBanners(app);
        AppHarness.runUntil(() -> false, 500);
        // The ttl is an hour away, so the update keeps the same object and broadcasts nothing.
        assertEquals(0, updates[0]);
        assertSame(one, TopBannersManager.INSTANCE.getTopBanners());

        TopBannersManager.INSTANCE.setTopBanners(banners(3600_000, "[{'id': 1, 'type': 2, 'channel_id': 3},"
                + " {'id': 4, 'type': 2, 'channel_id': 1}, {'id': 6, 'type': 1, 'channel_id': 0}]"));
        TopBannersManager.updateTopBanners(app);
        // A shown list that differs from the previous one is announced exactly once by the time
        // the update has run.
        assertTrue(AppHarness.runUntil(() -> updates[0] == 1, 2000));

        TopBanners expired = banners(-60_000, "[{'id': 1, 'type': 2, 'channel_id': 3}]");
        TopBannersManager.INSTANCE.setTopBanners(expired);
        TopBannersManager.updateTopBanners(app);
        // Past its ttl, the list is requested again. The test backend's four-banner answer
        // replaces it, and that counts as the second change.
        assertTrue(AppHarness.runUntil(() -> updates[0] == 2, 10000));
        assertNotSame(expired, TopBannersManager.INSTANCE.getTopBanners());
        assertEquals(4, TopBannersManager.INSTANCE.getTopBanners().getData().size());
    }
}
