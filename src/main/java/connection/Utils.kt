/*
 * Two stateless helpers that Java calls as static methods: a unit conversion for layout sizes and
 * a splitter for deep-link paths.
 */
package connection

import android.content.Context
import kotlin.math.roundToInt

object Utils {

    // Density-independent pixels to pixels of this screen; negative values stay negative.
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        // roundToInt rounds halves up: 3 dp at density 1.5 is 4.5, which gives 5.
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    // "scheme://play/<channel>/<program>" gives [play, <channel>, <program>]: the parts after the
    // scheme, without empty ones, query or fragment.
    @JvmStatic
    fun parseDeepLink(link: String?): ArrayList<String> {
        val result = ArrayList<String>()
        if (link == null) return result
        // substringAfter returns the whole string when "://" is absent, so "play/7" also gives
        // [play, 7].
        val rest = link.substringAfter("://").substringBefore('?').substringBefore('#')
        for (part in rest.split("/")) {
            if (part.isNotEmpty()) result.add(part)
        }
        return result
    }
}
