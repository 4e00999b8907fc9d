/*
 * A TextView styled as a focusable button with the bg_button_selector background and centred,
 * bold, white 14 sp text.
 */
package ua.lormelor.androidtv.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import ua.utels.tv.tv.R

/**
 * Suppresses the lint warning about extending TextView instead of its AppCompat variant.
 */
@SuppressLint("AppCompatCustomView")
class WidgetButton(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {

    init {
        isFocusable = true
        isFocusableInTouchMode = true

        setBackgroundResource(R.drawable.bg_button_selector)
        gravity = Gravity.CENTER
        setTypeface(null, Typeface.BOLD)
        // Sp units let the size follow the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        setTextColor(Color.WHITE)
    }
}
