/*
 * Offers four language choices as a radio group and saves the chosen index in default shared
 * preferences. After a short delay it broadcasts a language-change intent and closes the activity.
 * The stored int and the radio index are the same number, from 0 to 3.
 */
package app.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import connection.BroadcastUtils
import ua.utels.tv.tv.R

class LanguageFragment : SettingsBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.pref_language_title)
        setDescription(R.string.pref_language_description)

        val titles = mutableListOf<String>()
        titles.add(getString(R.string.pref_language_ua))
        titles.add(getString(R.string.pref_language_en))
        titles.add(getString(R.string.pref_language_ru))
        titles.add(getString(R.string.pref_language_def))

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val pref = preferences.getInt("ua.lormelor.androidtv.settings.language_pref_key", 0)
        // Stored values 1 to 3 select the same row, while 0, the default and any other value
        // select the first row.
        val selectedIndex = when (pref) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }

        // Radio ids equal list positions, so the callback receives the index of the tapped row.
        addRadioGroup(titles, selectedIndex) { preference ->
            val pref = when (preference) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }

            val editor = preferences.edit()
            editor.putInt("ua.lormelor.androidtv.settings.language_pref_key", pref)
            // commit writes synchronously, so the new value is already stored when the delayed
            // broadcast fires.
            editor.commit()

            // The broadcast and finish run on the main looper 200 ms later.
            Handler(Looper.getMainLooper()).postDelayed({
                BroadcastUtils.sendBroadcastSafely(
                    requireContext(),
                    Intent("triolan.Broadcast.LanguageChanged")
                )
                requireActivity().finish()
            }, 200)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
