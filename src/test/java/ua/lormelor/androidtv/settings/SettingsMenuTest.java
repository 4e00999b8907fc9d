/*
 * Tests the settings menu that the main screen shows for its first row, and what its cards do.
 * openMenu waits for the app, selects row 0 and returns the cards of the menu's first list row.
 * That helper, pickLanguage, firstHeader and findRadioGroup are package-level so other tests can
 * reuse them; SettingsScreensTest uses findRadioGroup. Card clicks go straight to
 * SettingsFragment.onItemClicked, and started activities are read from Robolectric's shadow
 * instead of being launched. The refresh test stops the shared backend and starts it again on the
 * same port so later tests still reach it.
 */
package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tv.cards.CardData;
import stubs.backend.BackendStub;
import ua.lormelor.androidtv.App;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.androidtv.MainActivity;
import ua.lormelor.androidtv.MainActivityTest;
import ua.lormelor.androidtv.MainFragment;
import ua.utels.tv.tv.R;

/**
 * Job 12: the Profile row opens the settings menu; its cards open their screens; a refresh that
 * fails after the screen closed says so; a language choice recreates the app in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SettingsMenuTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    /** The settings menu's cards, once the Profile row of the started main screen has opened it. */
    static ObjectAdapter openMenu(MainActivity activity) {
        // Waits up to 30 s for App to report ready before touching the browse rows.
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        MainFragment browse = MainActivityTest.browse(activity);
        // Selecting row 0 loads that row's page, which must become a SettingsFragment.
        browse.setSelectedPosition(0);
        assertTrue(AppHarness.runUntil(() -> browse.getMainFragment() instanceof SettingsFragment, 5000));
        SettingsFragment menu = (SettingsFragment) browse.getMainFragment();
        // The menu fills its adapter later, so poll until it has at least one row.
        assertTrue(AppHarness.runUntil(() -> menu.getAdapter().size() > 0, 5000));
        return ((ListRow) menu.getAdapter().get(0)).getAdapter();
    }

    @Test
    public void profileRowOpensTheMenu() {
        AppHarness.deviceIsOnline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObjectAdapter cards = openMenu(activity);
        SettingsFragment menu = (SettingsFragment) MainActivityTest.browse(activity).getMainFragment();
        List<String> titles = new ArrayList<>();
        List<Class<?>> opened = new ArrayList<>();
        // Clicks each card in order and records its title and the activity it starts, if any.
        // Cards that start nothing add only a title, so the two lists can differ in length.
        for (int i = 0; i < cards.size(); i++) {
            CardData card = (CardData) cards.get(i);
            titles.add(card.getTitle());
            menu.onItemClicked(null, card, null, null);
            // getNextStartedActivity also removes the intent it returns, so each pass sees only
            // what this click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                try {
                    opened.add(Class.forName(started.getComponent().getClassName()));
                } catch (ClassNotFoundException e) {
                    // A started class that cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        assertEquals(Arrays.asList(activity.getString(R.string.profile), activity.getString(R.string.pref_language_title),
                activity.getString(R.string.menu_item_startup), activity.getString(R.string.support),
                activity.getString(R.string.devices_my), activity.getString(R.string.menu_item_about),
                activity.getString(R.string.refresh_menu_item)), titles);
        // Seven titles but six classes: the last card, refresh, starts no activity.
        assertEquals(Arrays.asList(ProfileActivity.class, LanguageActivity.class, StartupSelectionActivity.class,
                SupportActivity.class, DevicesActivity.class, AboutActivity.class), opened);
    }

    /** Refresh confirmed, then the main screen closed before the server fails to answer: a toast tells it. */
    @Test
    public void refreshFailsAfterLeaving() {
        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ObjectAdapter cards = openMenu(main.get());
        ((SettingsFragment) MainActivityTest.browse(main.get()).getMainFragment()).onItemClicked(null, cards.get(cards.size() - 1), null, null);
        String yes = main.get().getString(R.string.button_yes);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
        // the exact match is filtered out further down.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, yes, View.FIND_VIEWS_WITH_TEXT);
        BackendStub backend = AppHarness.backend();
        // The port is saved before stopping, so the backend can be restarted at the same base URL.
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        // Confirming while the backend is down makes the refresh fail.
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(yes)).findFirst().get().performClick();
        String failed = main.get().getString(R.string.error_try_later);
        // The activity is destroyed before the failure is reported, so the failure must show as a
        // toast.
        main.pause().stop().destroy();
        assertTrue(AppHarness.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Restarts the backend for later tests that use the same base URL.
        BackendStub.start(port);
    }

    @Test
    public void languageChoiceRecreatesTheAppInThatLocale() {
        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        // With no stored choice, the first header is "Профіль".
        assertEquals("Профіль", firstHeader(main.get()));
        // Index 1 must store preference value 1 and switch the header to "Profile".
        pickLanguage(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main.get())
                .getInt("ua.lormelor.androidtv.settings.language_pref_key", 0));
        // The main screen is rebuilt asynchronously, so poll for the new header.
        assertTrue(AppHarness.runUntil(() -> "Profile".equals(firstHeader(main.get())), 5000));
        // Index 0 brings back the starting header, so later tests see the default language again.
        pickLanguage(0);
        assertTrue(AppHarness.runUntil(() -> "Профіль".equals(firstHeader(main.get())), 5000));
    }

    /** Picks the language at the index of LanguageActivity's list, as a viewer does. */
    static void pickLanguage(int index) {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // LanguageActivity puts its fragment in the content container, whose view is searched for
        // the radio group.
        Fragment fragment = language.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Clicks the child at the index, as a viewer's selection would, rather than setting the
        // checked id.
        findRadioGroup(fragment.requireView()).getChildAt(index).performClick();
        // A choice is expected to close LanguageActivity.
        assertTrue(AppHarness.runUntil(language::isFinishing, 5000));
    }

    /** The first side-menu header of the main screen, or null before its rows are built. */
    static String firstHeader(MainActivity activity) {
        MainFragment browse = MainActivityTest.browse(activity);
        // Gives null while the browse fragment, its adapter or its rows are missing, so the method
        // can be polled during recreation.
        if (browse == null || browse.getAdapter() == null || browse.getAdapter().size() == 0) return null;
        // The first row must be a PageRow; its header name is the side-menu text.
        return ((PageRow) browse.getAdapter().get(0)).getHeaderItem().getName();
    }

    /**
     * Depth-first search that returns the first RadioGroup met in child order, or null if the tree
     * has none.
     */
    static RadioGroup findRadioGroup(android.view.View view) {
        if (view instanceof RadioGroup) return (RadioGroup) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioGroup found = findRadioGroup(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
