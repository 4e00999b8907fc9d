/*
 * Checks key-driven channel switching in VideoPlaybackFragment. Each switch is confirmed three
 * ways: the current channel id, the channel grid's selected position (id minus one) and a newly
 * loaded live stream. The class marks the subscriber paid so every channel plays. start opens
 * channel 1 of category 90001 and waits for its first stream. switchesTo always lets 1.1 s pass
 * first, while the second test presses keys inside that window on purpose.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ua.lormelor.androidtv.AppHarness;

/**
 * Job 4: CH+/CH-, media next/previous, D-pad left/right with the overlay hidden and the channel row
 * play the next or previous channel of the category (all channels: ids 1 to 8), wrapping at the
 * ends; switches closer than 1 s are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ChannelSwitchTest {

    @BeforeClass
    public static void backend() {
        // every channel plays for the subscriber
        AppHarness.backend().setPaid("UT-100100", true);
    }

    /**
     * Waits for the first stream so that switchesTo always has a base URI to compare against.
     */
    static VideoPlaybackFragment start() {
        assertTrue(AppHarness.appReady());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("VideoPlaybackActivity", 1).putExtra("VideoPlaybackActivityCategory", 90001L);
        VideoPlaybackFragment fragment = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get().controlsFragment;
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(fragment) != null, 10000));
        return fragment;
    }

    static void press(VideoPlaybackFragment fragment, int keyCode) {
        // Keys go to the activity, so its key handling decides between switching channels and
        // moving within the overlay.
        fragment.requireActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        fragment.requireActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** After the 1 s switch limit, the key switches to the channel and its live stream loads. */
    static void switchesTo(VideoPlaybackFragment fragment, int keyCode, int channelId) {
        // 1.1 s of looper time, just over the 1 s switch limit.
        AppHarness.runUntil(() -> false, 1100);
        String before = LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri;
        press(fragment, keyCode);
        // The channel changes on the press itself, before any stream loads; the key's name is the
        // failure message.
        assertEquals(KeyEvent.keyCodeToString(keyCode), channelId, fragment.getCurrentChannel().getId());
        // Grid positions are zero-based: channel 8 is position 7.
        assertEquals(channelId - 1, fragment.channelGrid.getSelectedPosition());
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(fragment) != null
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri.equals(before), 10000));
    }

    @Test
    public void switchChannels() {
        VideoPlaybackFragment fragment = start();

        // From channel 1, CH- wraps to the last channel, 8, and CH+ wraps back to 1.
        switchesTo(fragment, KeyEvent.KEYCODE_CHANNEL_DOWN, 8);
        switchesTo(fragment, KeyEvent.KEYCODE_CHANNEL_UP, 1);
        switchesTo(fragment, KeyEvent.KEYCODE_MEDIA_NEXT, 2);
        switchesTo(fragment, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1);

        // Left and right switch channels only once the overlay has hidden itself, which is awaited
        // for up to 15 s.
        assertTrue(AppHarness.runUntil(() -> !fragment.controlsVisible, 15000));
        switchesTo(fragment, KeyEvent.KEYCODE_DPAD_LEFT, 8);
        switchesTo(fragment, KeyEvent.KEYCODE_DPAD_RIGHT, 1);

        // the channel row: the overlay shows, left on the first card selects the last, Enter plays it
        press(fragment, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(fragment.controlsVisible);
        press(fragment, KeyEvent.KEYCODE_DPAD_LEFT);
        // The row selection moved, but channel 1 keeps playing until Center activates the card.
        assertEquals(1, fragment.getCurrentChannel().getId());
        switchesTo(fragment, KeyEvent.KEYCODE_DPAD_CENTER, 8);
    }

    @Test
    public void switchesCloserThanOneSecondAreDropped() {
        VideoPlaybackFragment fragment = start();
        // No switch has happened in the last second, so the first press is accepted.
        AppHarness.runUntil(() -> false, 1100);
        String first = LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri;

        press(fragment, KeyEvent.KEYCODE_CHANNEL_UP);
        press(fragment, KeyEvent.KEYCODE_CHANNEL_DOWN);
        // CH+ went to 2; the CH- right after it falls inside the 1 s window and is dropped.
        assertEquals(2, fragment.getCurrentChannel().getId());
        assertEquals(1, fragment.channelGrid.getSelectedPosition());
        AppHarness.runUntil(() -> false, 500);
        // About 0.5 s after the accepted switch, still under 1 s, so MEDIA_PREVIOUS is dropped
        // too.
        press(fragment, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(2, fragment.getCurrentChannel().getId());
        assertEquals(1, fragment.channelGrid.getSelectedPosition());
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(fragment) != null
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri.equals(first), 10000));

        // At least 1.1 s have now passed since the switch to 2, so this CH+ is accepted and goes
        // to 3.
        AppHarness.runUntil(() -> false, 600);
        String second = LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri;
        press(fragment, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(3, fragment.getCurrentChannel().getId());
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(fragment) != null
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri.equals(second), 10000));
    }
}
