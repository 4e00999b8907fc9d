/*
 * Lets the user pick the startup screen from two radio options and saves the choice under one int
 * key in default shared preferences. Each option maps to one of two private codes.
 */
package app.settings

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import ua.utels.tv.tv.R

class StartupFragment : SettingsBaseFragment() {

    companion object {
        private const val STARTUP_VIDEO = 5002
        private const val STARTUP_LIST = 5001
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.menu_item_startup)
        setDescription(R.string.menu_item_startup_desc)

        val titles = listOf(
            getString(R.string.button_startup_video),
            getString(R.string.button_startup_list)
        )

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val pref = preferences.getInt("ua.lormelor.androidtv.settings.startup_screen_pref_key", STARTUP_VIDEO)
        // Only the list code selects the second row, while the default video code or any other
        // stored value selects the first.
        val selectedIndex = if (pref == STARTUP_LIST) 1 else 0

        addRadioGroup(titles, selectedIndex) { index ->
            val preference = if (index == 1) STARTUP_LIST else STARTUP_VIDEO
            // apply saves asynchronously, and nothing is restarted or broadcast after the change.
            preferences
                .edit()
                .putInt("ua.lormelor.androidtv.settings.startup_screen_pref_key", preference)
                .apply()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
