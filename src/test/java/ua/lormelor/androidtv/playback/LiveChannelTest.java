/*
 * Starts channel 1 of category 90001 through Robolectric and polls the app until the player, the
 * overlay and the preferences reach the expected state. The static loadedStream helper reads
 * VideoPlaybackFragment's player field by reflection. The other playback tests poll it to learn
 * when an HLS playlist for the current item has loaded. The expected titles come from the wall
 * clock, so the overlay check waits for them instead of reading the text once.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Date;

import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;

/**
 * Job 3: First News started with the extras a channel card gives VideoPlaybackActivity: the CAS
 * answer's playback URL goes to the player as HLS and the player loads the live playlist from the
 * stand-in; the overlay shows the logo, the current and next programme and the clock; the last
 * channel and category are saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LiveChannelTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    /** The HLS playlist of the player's media item once the player has loaded it, else null. */
    static HlsManifest loadedStream(VideoPlaybackFragment fragment) {
        try {
            Field field = VideoPlaybackFragment.class.getDeclaredField("player");
            field.setAccessible(true);
            SimpleExoPlayer player = (SimpleExoPlayer) field.get(fragment);
            MediaItem item = player == null ? null : player.getCurrentMediaItem();
            Object manifest = player == null ? null : player.getCurrentManifest();
            // Returns null unless all four checks pass: an item is set, the manifest is HLS, the
            // item was given the HLS MIME type, and the item's URI equals the playlist's base URI,
            // so a manifest left from an earlier item does not count.
            if (item == null || !(manifest instanceof HlsManifest)
                    || !"application/x-mpegURL".equals(item.playbackProperties.mimeType)
                    || !item.playbackProperties.uri.toString().equals(((HlsManifest) manifest).mediaPlaylist.baseUri)) {
                return null;
            }
            return (HlsManifest) manifest;
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable player field becomes an AssertionError, which fails the test
            // without a checked throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void watchLiveChannel() {
        Application app = RuntimeEnvironment.getApplication();
        ArchiveTest.awayFromSlotChange();
        assertTrue(AppHarness.appReady());
        Intent intent = new Intent(app, VideoPlaybackActivity.class)
                .putExtra("VideoPlaybackActivity", 1).putExtra("VideoPlaybackActivityCategory", 90001L);
        VideoPlaybackActivity activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        VideoPlaybackFragment fragment = activity.controlsFragment;

        assertTrue(AppHarness.runUntil(() -> loadedStream(fragment) != null, 10000));
        HlsManifest stream = loadedStream(fragment);
        // \Q and \E quote the base URL so its dots and colon match literally; it must end in a
        // slash, since hls/ follows it directly, as in the base URL followed by hls/x/index.m3u8.
        assertTrue(stream.mediaPlaylist.baseUri.matches("\\Q" + backend.baseUrl() + "\\Ehls/\\w+/index\\.m3u8"));
        // No end tag means the playlist is live and still growing, not a finished recording.
        assertFalse(stream.mediaPlaylist.hasEndTag);

        String[] shows = {"Morning Headlines", "News Hour", "World Today", "Evening Report"};
        assertTrue(AppHarness.runUntil(() -> {
            // The expected titles rotate every half hour: slot = floor(now / 1 800 000 ms) mod 4.
            // At 9 000 000 ms past the epoch that is 5 mod 4 = 1, so News Hour is on now and World
            // Today is next; floorMod keeps the index in 0..3.
            int slot = (int) Math.floorMod(Math.floorDiv(System.currentTimeMillis(), 30 * 60 * 1000L), 4L);
            return fragment.currentProgramTitle.getText().toString().equals(shows[slot])
                    && fragment.nextProgramTitle.getText().toString().equals(shows[(slot + 1) % 4]);
        }, 10000));
        assertEquals(View.VISIBLE, fragment.currentProgramTitle.getVisibility());
        assertEquals(View.VISIBLE, fragment.nextProgramTitle.getVisibility());
        assertNotNull(fragment.channelIcon.getDrawable());
        // getTimeFormat gives the expected text in the activity's locale and 12/24-hour setting,
        // and the shown clock must match it to the minute.
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(new Date()),
                fragment.mClock.getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A default of 0 makes a missing key fail the check rather than pass it.
        assertEquals(1, prefs.getInt("ua.lormelor.androidtv.last_channel_id", 0));
        assertEquals(90001L, prefs.getLong("ua.lormelor.androidtv.last_channel_category_id", 0));
    }
}
