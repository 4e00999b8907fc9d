/*
 * Starts MainActivity against the test server and works the screen as a remote would: rows are
 * selected on MainFragment, cards are found by walking the view tree, and started activities are
 * read from the application's queue. Every test begins with start, which waits for App.isAppReady
 * and for the splash to go, so the checks run on fully loaded data. idleFor is used where looper
 * timing matters, as in the search quiet time; runUntil is used where real network threads must
 * answer.
 */
package ua.lormelor.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.ChannelProvider;
import app.data.IpManager;
import app.data.LiteProgramCache;
import app.data.TopBannersManager;
import app.tv.cards.TopBannerCardView;
import ua.lormelor.androidtv.playback.VideoPlaybackActivity;
import ua.lormelor.androidtv.settings.SearchFragment;
import ua.lormelor.androidtv.widget.ChannelCard;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.TopBanner;
import ua.utels.tv.tv.R;

/**
 * The main screen as the launcher starts it for the stand-in's default subscriber (known by its
 * address, not signed in, unpaid): jobs 1, 2, 9, 10, 19 and 22.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    static ActivityController<MainActivity> start() {
        // The sticky broadcast is sent first so the activity sees a connection at setup.
        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        View splash = controller.get().findViewById(R.id.splash);
        assertTrue(AppHarness.runUntil(() -> splash.getVisibility() == View.GONE, 5000));
        return controller;
    }

    public static MainFragment browse(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_container);
    }

    /** Selects a side menu row and waits for its page. */
    static <T extends Fragment> T page(MainActivity activity, int row, Class<T> type) {
        MainFragment browse = browse(activity);
        browse.setSelectedPosition(row);
        // Waits until the browse fragment swaps in a page of the wanted type with a view, then 300
        // ms more for its rows to bind.
        assertTrue(AppHarness.runUntil(() -> type.isInstance(browse.getMainFragment())
                && browse.getMainFragment().getView() != null, 5000));
        AppHarness.runUntil(() -> false, 300);
        return type.cast(browse.getMainFragment());
    }

    static <T> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Depth-first with the view itself first, hidden views included, so callers get cards in
        // layout order.
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    static Intent nextPlayback() {
        Intent intent;
        // Drains the started-activity queue, dropping anything that is not VideoPlaybackActivity;
        // returns null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && VideoPlaybackActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Job 1: settings, IP, playlist, lite programmes and banners load; the splash goes. */
    @Test
    public void appStartsLoadsDataAndHidesSplash() {
        MainActivity activity = start().get();

        // The test server serves 8 channels, and channel 1 has a current lite programme once
        // loading has finished.
        assertEquals("127.0.0.1", IpManager.getIp());
        assertEquals(8, ChannelProvider.getChannels().size());
        assertNotNull(TopBannersManager.getAllBanners());
        assertNotNull(LiteProgramCache.getCurrentLiteProgram(ChannelProvider.getChannelById(1)));
        List<String> texts = AppHarness.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.profile)) && texts.contains(activity.getString(R.string.search)));
        // The start leaves the side menu open, with the Profile and Search texts on screen.
        assertTrue(browse(activity).isShowingHeaders());
    }

    /** Job 2: Profile, Search, then the categories; a category page has its banners and channels 5 a row. */
    @Test
    public void sideMenuAndCategoryPage() {
        MainActivity activity = start().get();
        ObjectAdapter rows = browse(activity).getAdapter();
        List<String> headers = new ArrayList<>();
        // Every side menu row is a PageRow; after Profile and Search, the playlist gives the
        // favourites and all channels categories.
        for (int i = 0; i < rows.size(); i++) headers.add(((PageRow) rows.get(i)).getHeaderItem().getName());
        assertEquals(List.of(activity.getString(R.string.profile), activity.getString(R.string.search),
                activity.getString(R.string.favorite_channels_category_title),
                activity.getString(R.string.all_channels_category_title)), headers);

        TopProgramsFragment page = page(activity, 3, TopProgramsFragment.class);
        ObjectAdapter pageRows = page.getAdapter();
        // Row 3's page holds a banner row, then the 8 channels at 5 per row, which gives rows of 5
        // and 3.
        assertEquals(3, pageRows.size());
        ObjectAdapter banners = ((ListRow) pageRows.get(0)).getAdapter();
        // The carousel's first banner is the one for channel 3.
        assertEquals(3, ((TopBanner) banners.get(0)).getChannelId());
        assertEquals(5, ((ListRow) pageRows.get(1)).getAdapter().size());
        assertEquals(3, ((ListRow) pageRows.get(2)).getAdapter().size());
        assertEquals("First News", ((Channel) ((ListRow) pageRows.get(1)).getAdapter().get(0)).getName());
        assertFalse(find(page.getView(), TopBannerCardView.class).isEmpty());
        assertFalse(find(page.getView(), ChannelCard.class).isEmpty());

        // banners loaded again, as many as before, take the carousel's place
        TopBannersManager.clearTopBanners();
        TopBannersManager.updateTopBanners(activity);
        // The old adapter reference is kept, so this shows that the carousel's adapter now holds
        // the freshly loaded banner object.
        assertTrue(AppHarness.runUntil(() -> TopBannersManager.getAllBanners() != null
                && banners.get(0) == TopBannersManager.getAllBanners().get(0), 5000));
    }

    /** Job 9: typed text, after 300 ms of quiet, matches name or search help; nothing found; a result plays. */
    @Test
    public void searchFindsAndPlays() {
        MainActivity activity = start().get();
        SearchFragment search = page(activity, 1, SearchFragment.class);
        EditText input = find(search.getView(), EditText.class).get(0);

        // Search runs only after 300 ms of quiet. 200 ms after k and 200 ms after kids is still
        // too soon, so there is one row; 150 ms more makes 350 ms since kids, and the results row
        // appears.
        input.setText("k");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        input.setText("kids");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, search.getAdapter().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(2, search.getAdapter().size());
        ObjectAdapter results = ((ListRow) search.getAdapter().get(1)).getAdapter();
        // Both matches for kids come back, in this order.
        assertEquals(2, results.size());
        assertEquals("Cartoon Time", ((Channel) results.get(0)).getName());
        assertEquals("Science Kids", ((Channel) results.get(1)).getName());

        input.setText("zzz");
        // 350 ms passes the quiet time, and the extra wait lets the empty message show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        AppHarness.runUntil(() -> false, 200);
        assertTrue(AppHarness.texts(search.getView()).contains(activity.getString(R.string.search_empty)));

        input.setText("news");
        // Waits until the news search shows exactly one card before clicking it.
        AppHarness.runUntil(() -> find(search.getView(), ChannelCard.class).size() == 1, 3000);
        // Clears earlier starts so the intent read next comes from this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        find(search.getView(), ChannelCard.class).get(0).performClick();
        Intent play = nextPlayback();
        assertNotNull(play);
        // The channel id travels under the VideoPlaybackActivity key; -1 would mean it is missing.
        assertEquals(1, play.getIntExtra("VideoPlaybackActivity", -1));
    }

    /** Job 10: a channel banner plays its channel; deep links play a channel or a programme; type 0 opens the link. */
    @Test
    public void bannerClickPlays() {
        MainActivity activity = start().get();
        TopProgramsFragment page = page(activity, 3, TopProgramsFragment.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        find(page.getView(), TopBannerCardView.class).get(0).performClick();
        Intent play = nextPlayback();
        assertNotNull(play);
        // A channel banner plays its channel, 3, and passes the category id 90001 along.
        assertEquals(3, play.getIntExtra("VideoPlaybackActivity", -1));
        assertEquals(90001L, play.getLongExtra("VideoPlaybackActivityCategory", -1));

        // The programme is read before the click; card 1's action is a three-part deep link ending
        // in the programme id.
        TopBanner programme = bannerCard(page, 1).getProgram();
        bannerCard(page, 1).performClick();
        play = nextPlayback();
        assertNotNull(play);
        assertEquals(1, play.getIntExtra("VideoPlaybackActivity", -1));
        String action = programme.getAction();
        // The expected id is the action's last path segment, parsed as a number.
        assertEquals(Integer.parseInt(action.substring(action.lastIndexOf('/') + 1)),
                play.getIntExtra("VideoPlaybackActivityProgram", -1));

        bannerCard(page, 2).performClick();
        play = nextPlayback();
        assertNotNull(play);
        assertEquals(7, play.getIntExtra("VideoPlaybackActivity", -1));
        // Card 2's link has two parts, so channel 7 plays with no programme extra.
        assertFalse(play.hasExtra("VideoPlaybackActivityProgram"));

        bannerCard(page, 3).performClick();
        // The type 0 banner starts an ACTION_VIEW on its link, here the test server's promo
        // address, instead of playback.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppHarness.backend().baseUrl() + "promo", view.getDataString());
        // No playback intent follows the link banner.
        assertNull(nextPlayback());
    }

    /** The carousel's card at the position, scrolled into view. */
    private static TopBannerCardView bannerCard(TopProgramsFragment page, int position) {
        // Climbs from the first card up to the carousel grid, selects the position so the grid
        // lays that item out, waits, then takes the card inside that item's view.
        View view = find(page.getView(), TopBannerCardView.class).get(0);
        while (!(view instanceof HorizontalGridView)) view = (View) view.getParent();
        HorizontalGridView grid = (HorizontalGridView) view;
        grid.setSelectedPosition(position);
        AppHarness.runUntil(() -> false, 300);
        return find(grid.getLayoutManager().findViewByPosition(position), TopBannerCardView.class).get(0);
    }

    /** Job 19: the unpaid user gets the debt screen once the app is ready. */
    @Test
    public void debtScreenForUnpaidUser() {
        MainActivity activity = start().get();
        View debt = activity.findViewById(R.id.dept_view);
        // The debt view appears only after the app is ready, so it is polled; its title carries
        // the test server's contract number.
        assertTrue(AppHarness.runUntil(() -> debt.getVisibility() == View.VISIBLE, 3000));
        assertTrue(AppHarness.texts(debt).contains(activity.getString(R.string.dept_title, "\u2116UT-100100")));
    }

    /** Job 22: lite programmes, banners and the session refresh on resume and on each minute tick. */
    @Test
    public void minuteRefresh() {
        ActivityController<MainActivity> controller = start();
        List<String> sent = new ArrayList<>();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("triolan.Broadcast.UserUpdated");
        filter.addAction("triolan.Broadcast.LiteProgramUpdated");
        filter.addAction("triolan.Broadcast.TopBannersUpdated");
        // Registered on the application, so it records these broadcasts from any part of the app.
        RuntimeEnvironment.getApplication().registerReceiver(recorder, filter);

        // A resume alone refreshes the session, which shows as UserUpdated.
        controller.pause().resume();
        assertTrue(AppHarness.runUntil(() -> sent.contains("triolan.Broadcast.UserUpdated"), 5000));

        sent.clear();
        LiteProgramCache.reset();
        TopBannersManager.clearTopBanners();
        // With lite programmes and banners cleared, one minute tick must reload all three.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(AppHarness.runUntil(() -> sent.contains("triolan.Broadcast.UserUpdated")
                && sent.contains("triolan.Broadcast.LiteProgramUpdated")
                && sent.contains("triolan.Broadcast.TopBannersUpdated"), 5000));

        sent.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // A second tick refreshes the session again even though programmes and banners are already
        // loaded.
        assertTrue(AppHarness.runUntil(() -> sent.contains("triolan.Broadcast.UserUpdated"), 5000));

        controller.pause();
        sent.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHarness.runUntil(() -> false, 1000);
        // While paused, a tick triggers no refresh at all within a second.
        assertTrue(sent.toString(), sent.isEmpty());
    }
}
