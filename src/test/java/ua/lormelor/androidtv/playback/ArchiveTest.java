/*
 * Drives VideoPlaybackFragment through archive, live and timeshift for a signed-in user. Each
 * switch is confirmed both by the fragment's mode and programme and by the HLS playlist the player
 * last loaded. Programme ids are computed from the clock, so start first waits out a slot boundary
 * that is less than a minute away. plays keeps the last stream's base URI in a static field so
 * that each call demands a fresh load; start resets that field. click taps the control showing the
 * action's current icon, and seekKey sends keys straight to the seek bar.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.Action;

import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.dialogs.MessageDialog;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.common.models.Program;
import ua.utels.tv.tv.R;

import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.AIR;
import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.ARCHIVE;
import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.TIMESHIFT;

/**
 * Job 5: archive and timeshift of First News (channel 1, with archive) for a signed-in user: the
 * programme of a banner's deep link plays from the archive, return to live, rewind starts
 * timeshift, previous and next programme; fast-forward is locked on air.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ArchiveTest {
    /**
     * One programme slot: 30 minutes, that is 1,800,000 ms.
     */
    private static final long SLOT = 30 * 60 * 1000L;
    /**
     * Base URI of the stream accepted by the previous plays call; null after start, so the first
     * load always counts.
     */
    private static String lastStream;

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    /** The stand-in's programmes change every half hour; a test less than a minute before that waits for it. */
    static void awayFromSlotChange() {
        // Time left in the current slot. If the clock is 1,770,000 ms into a slot, left is 30,000
        // ms, which is under 60,000, so the looper runs 31,000 ms and the test begins just after
        // the boundary.
        long left = SLOT - Math.floorMod(System.currentTimeMillis(), SLOT);
        if (left < 60000) AppHarness.runUntil(() -> false, left + 1000);
    }

    /** The stand-in's id of the channel's programme in the slot this many half hours from now. */
    static int programme(int channelId, int slots) {
        // Slot index plus the offset, times 100, plus the channel id. For slot index 1000, channel
        // 1 and slots -3 this gives (1000 - 3) * 100 + 1 = 99701.
        return (int) ((Math.floorDiv(System.currentTimeMillis(), SLOT) + slots) * 100 + channelId);
    }

    static VideoPlaybackFragment start(int programId) {
        awayFromSlotChange();
        // Signs in before the ready check so the playback activity starts with a session; both
        // steps must succeed.
        assertTrue(AppHarness.signIn("viewer@example.com", "secret1"));
        assertTrue(AppHarness.appReady());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("VideoPlaybackActivity", 1).putExtra("VideoPlaybackActivityCategory", 90001L);
        if (programId > 0) intent.putExtra("VideoPlaybackActivityProgram", programId);
        lastStream = null;
        return Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get().controlsFragment;
    }

    /**
     * Waits until the mode and the programme match and the player has loaded a new stream since the
     * last call, live on air and recorded otherwise.
     */
    static void plays(VideoPlaybackFragment fragment, ChannelsPlaybackFragment.PlaybackMode mode, int programId) {
        assertTrue(mode + " " + programId, AppHarness.runUntil(() -> {
            Program program = fragment.getCurrentProgram();
            HlsManifest stream = LiveChannelTest.loadedStream(fragment);
            // hasEndTag tells a recorded playlist (true) from a live one (false). The base URI
            // check rejects the stream left over from the previous step.
            return fragment.playbackMode == mode && program != null && program.getId() == programId && stream != null
                    && stream.mediaPlaylist.hasEndTag == (mode != AIR) && !stream.mediaPlaylist.baseUri.equals(lastStream);
        }, 10000));
        // Stored only after the wait succeeds, so the next call needs a different base URI.
        lastStream = LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri;
    }

    static void click(VideoPlaybackFragment fragment, Action action) {
        // Retried for up to 3 s because the button with this icon may not be laid out yet;
        // clickIcon's boolean result ends the wait.
        assertTrue(AppHarness.runUntil(() -> AppHarness.clickIcon(fragment.getView(), action.getIcon()), 3000));
    }

    /** A key pressed and released on the seek bar of the controls. */
    static void seekKey(VideoPlaybackFragment fragment, int keyCode) {
        // Keys are dispatched on the progress bar view itself rather than through the activity.
        View seekBar = fragment.getView().findViewById(R.id.playback_progress);
        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void archiveAndTimeshift() {
        // The programme three slots back, an hour and a half before the current one.
        VideoPlaybackFragment fragment = start(programme(1, -3));
        plays(fragment, ARCHIVE, programme(1, -3));
        assertEquals(fragment.getCurrentProgram().getTitle(), fragment.currentProgramTitle.getText().toString());

        AppHarness.runUntil(() -> false, 1100);
        click(fragment, fragment.liveAction);
        // Clicking live from the archive opens a MessageDialog asking for confirmation before
        // leaving.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MessageDialog && prompt.isShowing());
        View screen = prompt.getWindow().getDecorView();
        assertTrue(AppHarness.texts(screen).contains(fragment.getString(R.string.want_to_onair)));
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, fragment.getString(R.string.button_return), View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches substrings without regard to case, so the exact button text
        // is checked again before clicking.
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(fragment.getString(R.string.button_return)))
                .findFirst().get().performClick();
        assertFalse(prompt.isShowing());
        assertEquals(fragment.getString(R.string.you_are_on_air), ShadowToast.getTextOfLatestToast());
        plays(fragment, AIR, programme(1, 0));
        assertEquals(fragment.getCurrentProgram().getTitle(), fragment.currentProgramTitle.getText().toString());

        // Left on the seek bar while live rewinds into timeshift on the same programme.
        seekKey(fragment, KeyEvent.KEYCODE_DPAD_LEFT);
        plays(fragment, TIMESHIFT, programme(1, 0));

        // From timeshift, the archive action plays the previous programme, one slot back.
        click(fragment, fragment.archiveAction);
        plays(fragment, ARCHIVE, programme(1, -1));
        assertEquals(fragment.getCurrentProgram().getTitle(), fragment.currentProgramTitle.getText().toString());
    }

    @Test
    public void nextProgrammeAndRewindLock() {
        VideoPlaybackFragment fragment = start(0);
        plays(fragment, AIR, programme(1, 0));

        // on air fast-forward only hints (at most once in 2 s) and does not seek
        int toasts = ShadowToast.shownToastCount();
        seekKey(fragment, KeyEvent.KEYCODE_DPAD_RIGHT);
        seekKey(fragment, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two presses in a row give exactly one toast, which is the 2 s hint limit.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(fragment.getString(R.string.rewind_locked), ShadowToast.getTextOfLatestToast());
        AppHarness.runUntil(() -> false, 500);
        // Half a second later the mode is still AIR and no user seek is in progress, so the
        // presses did not seek.
        assertEquals(AIR, fragment.playbackMode);
        assertFalse(fragment.userSeeking);

        click(fragment, fragment.archiveAction);
        plays(fragment, ARCHIVE, programme(1, -1));
        // Each archive click steps one more slot back: -1, then -2.
        click(fragment, fragment.archiveAction);
        plays(fragment, ARCHIVE, programme(1, -2));
        // next: the following programme from the archive once it has ended, else back to live
        click(fragment, fragment.timeshiftAction);
        // From -2, next plays -1 from the archive because -1 has ended. From -1, the next
        // programme is the current one, so playback returns to live with the on-air toast.
        plays(fragment, ARCHIVE, programme(1, -1));
        AppHarness.runUntil(() -> false, 1100);
        click(fragment, fragment.timeshiftAction);
        plays(fragment, AIR, programme(1, 0));
        assertEquals(fragment.getString(R.string.you_are_on_air), ShadowToast.getTextOfLatestToast());
    }
}
