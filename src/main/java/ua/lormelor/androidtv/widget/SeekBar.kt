/*
 * Horizontal ProgressBar built with the platform horizontal style; its one addition tints the
 * progress with a single colour for every state.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Thin horizontal progress bar; its progress is drawn in the colour given to setProgressColor.
 */
class SeekBar(
    context: Context, attrs: AttributeSet?
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    fun setProgressColor(color: Int) {
        progressTintList = ColorStateList.valueOf(color)
    }
}
