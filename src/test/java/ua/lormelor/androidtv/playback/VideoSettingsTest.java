/*
 * Feeds the fragment's track selector and player listener by hand with one video group of three
 * heights. It then drives the settings dialog and the zoom key, and reads back the preferences and
 * the surface's layout size. The VIDEO capabilities object is the only renderer, at index 0, and
 * every getSelectionOverride call here asks about renderer 0.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoSize;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialogs.VideoSettingsDialog;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

/**
 * Job 8: with a stream of 1080, 720 and 480 lines the settings action lists Auto and the heights,
 * and the choice is saved and applied as a track override; the zoom key cycles fit, stretch and
 * fill on the picture and saves the mode for the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class VideoSettingsTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    /** The player's video renderer as the track selector sees it: every format handled, adaptively. */
    static final RendererCapabilities VIDEO = new RendererCapabilities() {
        @Override
        public String getName() {
            return "video";
        }

        @Override
        public int getTrackType() {
            return C.TRACK_TYPE_VIDEO;
        }

        @Override
        public int supportsFormat(Format format) {
            // Every format is reported as handled with seamless adaptation, so selectTracks may
            // choose all three heights as one adaptive selection rather than a fixed one.
            return RendererCapabilities.create(C.FORMAT_HANDLED, ADAPTIVE_SEAMLESS, TUNNELING_NOT_SUPPORTED);
        }

        @Override
        public int supportsMixedMimeTypeAdaptation() {
            return ADAPTIVE_SEAMLESS;
        }
    };

    /**
     * Only the MIME type and the size are set; the height is what the settings labels and the
     * override are checked against.
     */
    static Format video(int width, int height) {
        return new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(width).setHeight(height).build();
    }

    static List<String> rows(Dialog dialog) {
        ViewGroup list = dialog.findViewById(R.id.settings_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(AppHarness.texts(list.getChildAt(i)).get(0));
        return rows;
    }

    @Test
    public void qualityAndZoom() throws Exception {
        VideoPlaybackActivity activity = (VideoPlaybackActivity) ChannelSwitchTest.start().requireActivity();
        VideoPlaybackFragment fragment = activity.controlsFragment;

        // the tracks of the stream as the player reports them
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(video(1920, 1080), video(1280, 720), video(854, 480)));
        // A fresh Object as the period uid and an empty timeline are enough for the selector;
        // onSelectionActivated then makes the result its current selection.
        TrackSelectorResult selected = fragment.mTrackSelector.selectTracks(new RendererCapabilities[] {VIDEO}, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        fragment.mTrackSelector.onSelectionActivated(selected.info);
        Player.Listener player = fragment.playerEventListener;
        // The listener is called directly, as the player calls it when its tracks change.
        player.onTracksChanged(groups, new TrackSelectionArray(selected.selections));
        assertTrue(fragment.videoSettingsAction.isOn());
        // with Auto saved, a stream playing one height stays adaptive
        player.onTracksChanged(groups, new TrackSelectionArray(new FixedTrackSelection(groups.get(0), 0)));
        assertNull(fragment.mTrackSelector.getParameters().getSelectionOverride(0, groups));

        ArchiveTest.click(fragment, fragment.videoSettingsAction);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof VideoSettingsDialog && settings.isShowing());
        // Lets the dialog's list lay out its rows before rows reads them.
        AppHarness.runUntil(() -> false, 500);
        // Auto comes first, then the heights from highest down, so child 2, clicked next, is 720p
        // (HD).
        assertEquals(Arrays.asList(activity.getString(R.string.video_settings_auto), "1080p (Full HD)", "720p (HD)", "480p (SD)"), rows(settings));
        ((ViewGroup) settings.findViewById(R.id.settings_list)).getChildAt(2).performClick();
        assertEquals(720, PreferenceManager.getDefaultSharedPreferences(activity).getInt(VideoSettingsDialog.PREF_QUALITY_SELECTOR, 0));
        // The override picks group 0, one track, and track index 1, which is the 1280x720 format
        // in the order the group was built.
        DefaultTrackSelector.SelectionOverride override = fragment.mTrackSelector.getParameters().getSelectionOverride(0, groups);
        assertEquals(0, override.groupIndex);
        assertEquals(1, override.length);
        assertEquals(1, override.tracks[0]);
        assertTrue(AppHarness.runUntil(() -> !settings.isShowing(), 3000));

        // zoom on a 4:3 picture in the 960x540 screen
        player.onVideoSizeChanged(new VideoSize(1440, 1080));
        SharedPreferences zoom = activity.getSharedPreferences(activity.getString(R.string.zoom_preference_file_key), Context.MODE_PRIVATE);
        // Expected sizes per press: stretched to the whole 960x540 screen, then filled to the full
        // width at 4:3 (960 × 3 / 4 = 720 lines), then back to fit at 720x540; modes holds the
        // number stored after each press.
        int[][] sizes = {{960, 540}, {960, 720}, {720, 540}};
        int[] modes = {2, 1, 0};
        // A 1440x1080 picture is 4:3; fitted to 540 lines its width is 540 × 4 / 3 = 720, so
        // before any key press the picture is fitted.
        assertEquals(720, fragment.mVideoSurfaceView.getLayoutParams().width);
        for (int i = 0; i < 3; i++) {
            // Both down and up are sent, so the activity sees a whole key press each time.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TV_ZOOM_MODE));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TV_ZOOM_MODE));
            assertEquals(sizes[i][0], fragment.mVideoSurfaceView.getLayoutParams().width);
            assertEquals(sizes[i][1], fragment.mVideoSurfaceView.getLayoutParams().height);
            assertEquals(modes[i], zoom.getInt("zoom_1", -1));
        }
        // Only one zoom entry exists, so the three presses rewrote the same key instead of adding
        // new ones.
        assertEquals(1, zoom.getAll().size());
    }
}
