/*
 * Turns a stored integer language preference into a locale and wraps a Context so its resources
 * use that locale. wrapWithLocale reads the code through getLanguageCode and passes a Locale to
 * LocaleContextWrapper.wrap, which writes it into the Configuration and applies it.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {
  class LocaleContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
      fun wrap(context: Context, localeToSwitchTo: Locale): ContextWrapper {
        var context = context
        val resources = context.resources
        val configuration: Configuration = resources.configuration

        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            val localeList = LocaleList(localeToSwitchTo)
            // Also changes the default locale list for the whole process, not only this context.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
          }
          else -> {
            @Suppress("DEPRECATION")
            configuration.locale = localeToSwitchTo
          }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          // The wrapper then wraps this new context; on older releases it wraps the original one,
          // whose resources were updated instead.
          context = context.createConfigurationContext(configuration)
        } else {
          @Suppress("DEPRECATION")
          resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return LocaleContextWrapper(context)
      }
    }
  }

  @JvmStatic
  fun getLanguageCode(context: Context): String {
    return when (PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("ua.lormelor.androidtv.settings.language_pref_key", 0)) {
      0 -> "uk"
      1 -> "en"
      2 -> "ru"
      // The value 3 follows the system language, cut to its first two letters; unknown values fall
      // back to en.
      3 -> Resources.getSystem().configuration.locale.language.substring(0, 2)
      else -> "en"
    }
  }

  @JvmStatic
  fun wrapWithLocale(context: Context?): Context? {
    return context?.let {
      LocaleContextWrapper.wrap(it, Locale(getLanguageCode(it)))
    }
  }
}
