/*
 * Tests ChannelProvider's category extraction, its category page and its adult filter on playlists
 * built from inline JSON. The session is switched through SessionStore between calls. The test
 * backend starts first so the application the runner creates reads its address.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;

/** The side menu's categories from the playlist, and the adult-free copy of it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ChannelProviderTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    /**
     * Parses a JSON array into the playlist type; keys a channel lacks leave its fields at their
     * defaults.
     */
    static ArrayList<Channel> channels(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Channel>>() {}.getType());
    }

    static List<Long> ids(List<ChannelCategory> categories) {
        List<Long> out = new ArrayList<>();
        for (ChannelCategory c : categories) out.add(c.getId());
        return out;
    }

    @Test
    public void categoriesFollowTheSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Channel> playlist = channels("[{'id': 1, 'categories': [{'id': 5, 'order': 3, 'name': 'Sport'},"
                + " {'id': 2, 'order': 1, 'name': 'News'}]},"
                + " {'id': 2, 'categories': [null, {'id': 2, 'order': 9, 'name': 'News again'}, {'id': 7, 'order': 2, 'name': 'Kids'}]},"
                + " {'id': 3}]");

        SessionStore.saveToken(context, "token");
        List<ChannelCategory> signedIn = ChannelProvider.extractCategories(context, playlist);
        // Signed in, the two fixed ids come first, then playlist categories sorted by order: News
        // 1, Kids 2, Sport 3. The null entry and channel 3, which has no categories, add nothing,
        // and id 2 appears once.
        assertEquals(List.of(90001L, 90002L, 2L, 7L, 5L), ids(signedIn));
        // The first copy of id 2 wins, so its name stays News rather than News again.
        assertEquals("News", signedIn.get(2).getName());

        SessionStore.clearSession(context);
        // Signed out, only the two fixed ids are listed, in reverse order.
        assertEquals(List.of(90002L, 90001L), ids(ChannelProvider.extractCategories(context, playlist)));
        playlist.addAll(channels("[{'id': 4, 'categories': [{'id': 0, 'order': 0, 'name': 'Main'}]}]"));
        // A category with id 0 is listed even when signed out, ahead of the fixed ids.
        assertEquals(List.of(0L, 90002L, 90001L), ids(ChannelProvider.extractCategories(context, playlist)));

        // a category page of a playlist that holds a channel with no categories (id 3)
        Field loaded = ChannelProvider.class.getDeclaredField("allChannels");
        loaded.setAccessible(true);
        // Sets the provider's static playlist directly, so getCategoryChannels reads it without a
        // load.
        loaded.set(null, channels("[{'id': 1, 'categories': [{'id': 2}]}, {'id': 3}, {'id': 4, 'categories': [{'id': 2}]}]"));
        List<Integer> news = new ArrayList<>();
        for (Channel c : ChannelProvider.getCategoryChannels(signedIn.get(2), context)) news.add(c.getId());
        // Only channels tagged with id 2 come back, in playlist order; channel 3, which has no
        // categories, is skipped rather than failing.
        assertEquals(List.of(1, 4), news);
    }

    @Test
    public void adultChannelsLeftOut() {
        ArrayList<Channel> playlist = channels("[{'id': 1, 'adult': true}, {'id': 2}, {'id': 3, 'adult': true}, {'id': 4}]");
        // The filter returns a new list in playlist order and leaves the given list with all four
        // channels, as the last check shows.
        List<Channel> visible = ChannelProvider.removeAdultChannels(playlist);
        assertEquals(2, visible.size());
        assertEquals(2, visible.get(0).getId());
        assertEquals(4, visible.get(1).getId());
        assertEquals(4, playlist.size());
    }
}
