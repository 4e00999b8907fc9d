/*
 * Opens the programme guide from the player's secondary actions and checks its three lists against
 * the backend's catalogue. It then picks a channel and two programmes and waits for the playback
 * mode each pick must give. openGuide, rows and clickRow work on whatever the dialog's grids hold
 * at that moment. time derives a slot's start time from a programme id, so the expected rows
 * follow the clock.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.leanback.widget.ObjectAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.dialogs.EpgDialog;
import epg.ProgramGuideAction;
import ua.lormelor.androidtv.AppHarness;
import ua.utels.tv.tv.R;

import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.AIR;
import static ua.lormelor.androidtv.playback.ChannelsPlaybackFragment.PlaybackMode.ARCHIVE;

/**
 * Job 6: the programme guide (ProgramGuideAction -> EpgDialog) lists the categories, the channels of
 * a category and a channel's programmes; picking a channel plays it live, a past programme with
 * archive plays its archive and the programme on air returns to live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ProgramGuideTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    static Dialog openGuide(VideoPlaybackFragment fragment) {
        ObjectAdapter actions = fragment.controlsRow.getSecondaryActionsAdapter();
        for (int i = 0; i < actions.size(); i++) {
            // Every ProgramGuideAction found is clicked, not only the first, and the guide it
            // opens must then be the latest dialog.
            if (actions.get(i) instanceof ProgramGuideAction) ArchiveTest.click(fragment, (ProgramGuideAction) actions.get(i));
        }
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof EpgDialog && guide.isShowing());
        // The condition never holds, so the wait runs its full 600 ms and gives the guide's lists
        // time to fill before rows reads them.
        AppHarness.runUntil(() -> false, 600);
        return guide;
    }

    /** The rows a list of the guide shows, each as its texts. */
    static List<List<String>> rows(Dialog guide, int list) {
        ViewGroup grid = guide.findViewById(list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(AppHarness.texts(grid.getChildAt(i)));
        return rows;
    }

    static void clickRow(Dialog guide, int list, String text) {
        ViewGroup grid = guide.findViewById(list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHarness.texts(grid.getChildAt(i)).contains(text)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // The rows present go into the message, so a failed click shows what the list held.
        throw new AssertionError(text + " not in " + rows(guide, list));
    }

    /** The start time the guide shows for the programme this many half hours from now. */
    static String time(VideoPlaybackFragment fragment, int slots) {
        // The programme id divided by 100 is used as a half-hour index since the epoch: an id of
        // 95 000 000 gives index 950 000 and a start of 950 000 × 1 800 000 ms.
        long start = (ArchiveTest.programme(0, slots) / 100) * 30 * 60 * 1000L;
        return android.text.format.DateFormat.getTimeFormat(fragment.requireContext()).format(new Date(start));
    }

    @Test
    public void pickFromTheGuide() {
        VideoPlaybackFragment fragment = ArchiveTest.start(0);
        ArchiveTest.plays(fragment, AIR, ArchiveTest.programme(1, 0));
        AppHarness.runUntil(() -> false, 1100);

        Dialog guide = openGuide(fragment);
        String all = fragment.getString(R.string.all_channels_category_title);
        // Each category row is its title and its channel count; the All row counts 8 channels and
        // the favourites none.
        assertEquals(Arrays.asList(Arrays.asList(all, "8"),
                Arrays.asList(fragment.getString(R.string.favorite_channels_category_title), "0"),
                Arrays.asList("News", "3"), Arrays.asList("Entertainment", "4"), Arrays.asList("Kids", "2")),
                rows(guide, R.id.categories_grid));
        // Row 0 of the channel grid is the header of the open category, so the channels start at
        // row 1.
        assertEquals(Arrays.asList(all), rows(guide, R.id.grid_channels).get(0));
        assertEquals(Arrays.asList("First News", fragment.getCurrentProgram().getTitle()), rows(guide, R.id.grid_channels).get(1));
        String[] shows = {"Morning Headlines", "News Hour", "World Today", "Evening Report"};
        // Slots -1, 0 and 1 are the previous, current and next programmes; the title index is id /
        // 100 mod 4, the same rotation LiveChannelTest derives from the clock.
        for (int slots = -1; slots <= 1; slots++) {
            int show = Math.floorMod(ArchiveTest.programme(0, slots) / 100, 4);
            assertTrue(rows(guide, R.id.grid_programs).contains(Arrays.asList(time(fragment, slots), shows[show])));
        }

        clickRow(guide, R.id.categories_grid, "Kids");
        assertTrue(AppHarness.runUntil(() -> rows(guide, R.id.grid_channels).get(0).equals(Arrays.asList("Kids")), 3000));
        // The three rows are the Kids header and that category's two channels.
        assertEquals(3, rows(guide, R.id.grid_channels).size());
        assertEquals("Science Kids", rows(guide, R.id.grid_channels).get(2).get(0));
        clickRow(guide, R.id.grid_channels, "Cartoon Time");
        assertFalse(guide.isShowing());
        assertEquals(7, fragment.getCurrentChannel().getId());
        // Picking from the Kids category narrows the channel list to that category's two channels.
        assertEquals(2, fragment.channelListAdapter.size());
        ArchiveTest.plays(fragment, AIR, ArchiveTest.programme(7, 0));

        // A past slot on the new channel plays as archive; clicking the current slot afterwards
        // must bring live playback back, seen as an open-ended playlist.
        clickRow(openGuide(fragment), R.id.grid_programs, time(fragment, -1));
        ArchiveTest.plays(fragment, ARCHIVE, ArchiveTest.programme(7, -1));

        clickRow(openGuide(fragment), R.id.grid_programs, time(fragment, 0));
        assertTrue(AppHarness.runUntil(() -> fragment.playbackMode == AIR && LiveChannelTest.loadedStream(fragment) != null
                && !LiveChannelTest.loadedStream(fragment).mediaPlaylist.hasEndTag, 10000));
    }
}
