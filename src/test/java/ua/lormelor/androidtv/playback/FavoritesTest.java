/*
 * Checks the favourite action of the playback controls against two lists: the app's
 * ChannelProvider favourites, which change at once, and the server playlist fetched with the
 * session token, which is polled until it agrees. The action's index shows which icon it has: 1
 * before adding, 0 after. The test ends by clearing the session and checking that a change of
 * connection quality notifies the secondary actions adapter only at the quality action's position.
 */
package ua.lormelor.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.ChannelProvider;
import app.data.SessionStore;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.common.models.Channel;
import ua.utels.tv.tv.R;

/**
 * Job 7: the favourite action of a signed-in user adds the playing channel to the favourites and
 * removes it again: PUT/DELETE favorite/{id} on the server, star icon and toast, and the favourites
 * category follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class FavoritesTest {
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = AppHarness.backend();
    }

    /** The ids of the favourite channels in the server's playlist for the signed-in user. */
    static ArrayList<Integer> serverFavorites() {
        // Sends the current session token, so this works only while signed in.
        String answer = AppHarness.http("GET", backend.baseUrl() + "playlist", null,
                "Authorization", "Bearer " + SessionStore.getToken());
        ArrayList<Integer> ids = new ArrayList<>();
        // substring(4) drops the leading status code and the character after it; the rest is an
        // object whose data array holds one entry per channel.
        for (JsonElement c : JsonParser.parseString(answer.substring(4)).getAsJsonObject().getAsJsonArray("data")) {
            // Keeps only entries whose favorite flag is true, in the server's order.
            if (c.getAsJsonObject().get("favorite").getAsBoolean()) ids.add(c.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    static ArrayList<Integer> appFavorites() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Channel c : ChannelProvider.getFavoriteChannels()) ids.add(c.getId());
        return ids;
    }

    @Test
    public void addAndRemoveFavorite() {
        // Signs in and opens channel 1 live.
        VideoPlaybackFragment fragment = ArchiveTest.start(0);
        assertTrue(AppHarness.runUntil(() -> LiveChannelTest.loadedStream(fragment) != null, 10000));
        // Index 1 before the first click: channel 1 is not yet a favourite.
        assertEquals(1, fragment.favoriteAction.getIndex());

        ArchiveTest.click(fragment, fragment.favoriteAction);
        assertEquals(fragment.getString(R.string.channel_added_to_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.favoriteAction.getIndex());
        assertEquals(Collections.singletonList(1), appFavorites());
        // The local list is already updated; the server is polled for up to 5 s until it reports
        // the same single id.
        assertTrue(AppHarness.runUntil(() -> serverFavorites().equals(Collections.singletonList(1)), 5000));

        // the button now shows the star: the click finds the action's current icon
        ArchiveTest.click(fragment, fragment.favoriteAction);
        assertEquals(fragment.getString(R.string.channel_removed_from_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.favoriteAction.getIndex());
        assertEquals(Collections.emptyList(), appFavorites());
        assertTrue(AppHarness.runUntil(() -> serverFavorites().isEmpty(), 5000));

        // signed out while watching: a change of connection quality redraws the quality action
        SessionStore.clearSession(fragment.requireContext());
        // The observer is added after sign-out, so it records only the redraw caused by the
        // quality change.
        ArrayObjectAdapter actions = (ArrayObjectAdapter) fragment.controlsRow.getSecondaryActionsAdapter();
        List<Integer> redrawn = new ArrayList<>();
        actions.registerObserver(new ObjectAdapter.DataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Records only the start position of each changed range.
                redrawn.add(positionStart);
            }
        });
        // Flipping the current state makes sure the quality really changes.
        fragment.setConnectionQuality(!fragment.connectionQualityState);
        // Exactly one change notification, at the quality action's position in the adapter.
        assertEquals(List.of(actions.indexOf(fragment.connectionQualityAction)), redrawn);
    }
}
