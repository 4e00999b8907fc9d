/*
 * Opens VideoPlaybackActivity in failing situations and waits for the dialog or screen each one
 * must bring up. start builds the launch intent and is reused by TokenExpiredTest, and shows polls
 * Robolectric's record of the latest dialog. playbackErrors is one ordered sequence in which each
 * step starts from the state the previous step left: the message dialog, then a stopped backend,
 * then the backend restarted on the same port, then a forced bandwidth sample.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;

import app.dialogs.BadConnectionDialog;
import app.dialogs.ChannelMessageDialog;
import app.dialogs.TrialEndedDialog;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.AIR;

/**
 * Job 19 (trial part): the unpaid subscriber on a paid channel gets the trial dialog. Job 20: a CAS
 * error shows the channel message dialog, a low bitrate the bad connection dialog, a lost server
 * the no-connection screen whose Retry plays again. Nobody signs in here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaybackErrorsTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    /**
     * A programId of 0 or less leaves the programme extra out, which the tests use for live
     * playback; setup() takes the activity through create, start and resume before returning it.
     */
    static VideoPlaybackActivity start(int channelId, int programId) {
        assertTrue(AppHarness.appReady());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("VideoPlaybackActivity", channelId).putExtra("VideoPlaybackActivityCategory", 90001L);
        if (programId > 0) intent.putExtra("VideoPlaybackActivityProgram", programId);
        return Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
    }

    static Dialog shows(Class<? extends Dialog> type) {
        // Type and isShowing are checked on the latest dialog at every poll, so a dialog that was
        // shown and then closed does not count; the simple name labels a timeout.
        assertTrue(type.getSimpleName(), AppHarness.runUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trialForUnpaidSubscriber() {
        VideoPlaybackActivity activity = start(2, 0);
        Dialog trial = shows(TrialEndedDialog.class);
        assertTrue(AppHarness.texts(trial.getWindow().getDecorView()).contains(activity.getString(R.string.trial_ended_message)));
        // The trial dialog must appear without any HLS playlist having been loaded for the paid
        // channel.
        assertNull(LiveChannelTest.loadedStream(activity.controlsFragment));

        trial.findViewById(R.id.button_back).performClick();
        assertTrue(AppHarness.runUntil(activity::isFinishing, 2000));
    }

    @Test
    public void playbackErrors() throws Exception {
        // a programme older than the archive keeps: the CAS answers SIMPLE_TEXT
        VideoPlaybackActivity activity = start(1, ArchiveTest.programme(1, -48));
        VideoPlaybackFragment fragment = activity.controlsFragment;
        Dialog message = shows(ChannelMessageDialog.class);
        assertEquals(activity.getString(R.string.channel_not_available), ((TextView) message.findViewById(R.id.message)).getText().toString());

        // closing it goes back to live, but the server has gone away: the no-connection screen
        int port = URI.create(backend.baseUrl()).getPort();
        // Stopping the backend before the click makes the return to live fail, and that failure is
        // what brings up the no-connection screen.
        backend.stop();
        AppHarness.runUntil(() -> false, 1100);
        message.findViewById(R.id.button_back).performClick();
        assertFalse(message.isShowing());
        assertTrue(AppHarness.runUntil(() -> activity.noConnectionFragment != null && activity.noConnectionFragment.isVisible(), 10000));

        // the server is back: Retry plays the channel live
        BackendStub.start(port);
        // The same port is reused so that the base URL the app already uses reaches the new
        // server.
        AppHarness.runUntil(() -> false, 1100);
        HlsManifest old = LiveChannelTest.loadedStream(fragment);
        // The value is an empty string when nothing was loaded, so any loaded playlist then counts
        // as new; otherwise the wait below needs a playlist URI other than the old one, which
        // proves that Retry started playback again.
        String before = old == null ? "" : old.mediaPlaylist.baseUri;
        activity.noConnectionFragment.requireView().findViewById(R.id.retry_button).performClick();
        assertTrue(AppHarness.runUntil(() -> fragment.playbackMode == AIR && LiveChannelTest.loadedStream(fragment) != null
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.baseUri.equals(before)
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.hasEndTag, 10000));

        // the player's bandwidth meter reports 1500 kbit/s
        Field field = VideoPlaybackFragment.class.getDeclaredField("player");
        // In the sample, 187 500 bytes over 1000 ms is 187 500 × 8 = 1 500 000 bit/s, which
        // matches the estimate passed as the third argument.
        field.setAccessible(true);
        ((SimpleExoPlayer) field.get(fragment)).getAnalyticsCollector().onBandwidthSample(1000, 187500, 1500000);
        Dialog bad = shows(BadConnectionDialog.class);
        // The template's %d becomes \d+ and its dots are escaped, so the first text must be the
        // formatted message with any number in it.
        assertTrue(AppHarness.texts(bad.getWindow().getDecorView()).get(0)
                .matches(activity.getString(R.string.bad_connection_message).replace("%d", "\\d+").replace(".", "\\.")));
        assertFalse(fragment.connectionQualityAction.isOn());
        // The bad-connection dialog must close on its own within 8 s, with no key pressed.
        assertTrue(AppHarness.runUntil(() -> !bad.isShowing(), 8000));
    }
}
