package ua.lormelor.androidtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tv.cards.CardData;
import ua.lormelor.androidtv.App;
import ua.lormelor.androidtv.AppHarness;
import ua.lormelor.androidtv.MainActivity;
import ua.lormelor.androidtv.MainFragment;

/** Job 12: the Profile row opens the settings menu; its cards open their screens; a language choice recreates the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SettingsMenuTest {

    @BeforeClass
    public static void backend() {
        AppHarness.backend();
    }

    @Test
    public void profileRowOpensTheMenu() {
        AppHarness.deviceIsOnline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        MainFragment browse = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(ua.utels.tv.tv.R.id.main_browse_container);
        browse.setSelectedPosition(0);
        assertTrue(AppHarness.runUntil(() -> browse.getMainFragment() instanceof SettingsFragment, 5000));
        SettingsFragment menu = (SettingsFragment) browse.getMainFragment();
        assertTrue(AppHarness.runUntil(() -> menu.getAdapter().size() > 0, 5000));
        ObjectAdapter cards = ((ListRow) menu.getAdapter().get(0)).getAdapter();
        List<String> titles = new ArrayList<>();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            CardData card = (CardData) cards.get(i);
            titles.add(card.getTitle());
            menu.onItemClicked(null, card, null, null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                try {
                    opened.add(Class.forName(started.getComponent().getClassName()));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertEquals(Arrays.asList("Profile", "Language", "Startup screen", "Support", "My devices", "About", "Refresh"),
                titles);
        assertEquals(Arrays.asList(ProfileActivity.class, LanguageActivity.class, StartupSelectionActivity.class,
                SupportActivity.class, DevicesActivity.class, AboutActivity.class), opened);
    }

    @Test
    public void languageChoiceRecreatesTheAppInThatLocale() {
        AppHarness.deviceIsOnline();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.runUntil(App::isAppReady, 30000));
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        Fragment fragment = language.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RadioGroup group = findRadioGroup(fragment.requireView());
        group.check(1);
        assertTrue(AppHarness.runUntil(language::isFinishing, 5000));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(language)
                .getInt("ua.lormelor.androidtv.settings.language_pref_key", 0));
        assertTrue(AppHarness.runUntil(() -> main.get().getResources().getConfiguration().getLocales().get(0)
                .getLanguage().equals("en"), 5000));
    }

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
