/*
 * Builds its layout in code: a black, clickable frame centres a vertical column holding the app
 * name and two text views for an error. showError fills both texts and hides each view whose text
 * is null or empty. init calls it with nulls, so the error lines start hidden.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import ua.utels.tv.tv.R

/**
 * Full-screen panel shown while the app loads: the app's name, and an error's title and message
 * under it when loading failed.
 */
class SplashScreen @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 22f; setTextColor(Color.WHITE) }
    private val messageView = TextView(context).apply { textSize = 16f; setTextColor(Color.LTGRAY) }

    init {
        setBackgroundColor(Color.BLACK)
        // Clickable, so touches on the panel are consumed instead of reaching views beneath it.
        isClickable = true
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(TextView(context).apply {
                text = context.getString(R.string.app_name)
                textSize = 40f
                setTextColor(Color.WHITE)
            })
            addView(titleView)
            addView(messageView)
        }
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showError(null, null)
    }

    /** Shows the error's title and message; null hides each. */
    fun showError(title: String?, message: String?) {
        titleView.text = title
        // An empty string counts like null: the view is GONE and takes no space in the column.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
