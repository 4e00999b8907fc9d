/*
 * A RadioButton that shifts everything it draws right by startPadding pixels at draw time, leaving
 * its measured size unchanged. setStartPaddingDp converts a dp value to pixels before storing it.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RadioButton

class PaddingRadioButton @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : RadioButton(context, attrs) {

    var startPadding = 0
        set(value) {
            field = value
            // Requests a new layout and a redraw so the new offset takes effect.
            requestLayout()
            invalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        // Translating the canvas before super draws moves the button and its text together.
        canvas?.translate(startPadding.toFloat(), 0F)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun setStartPaddingDp(padding: Float) {
        val density = context.resources.displayMetrics.density
        // For example, 8 dp at density 2.0 gives 16 px. toInt truncates toward zero.
        startPadding = (padding * density).toInt()
    }
}
