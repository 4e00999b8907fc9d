/*
 * Shows a near-opaque overlay asking the user to confirm exit. Yes forwards to the ExitCallback,
 * and No hides the overlay. show and hide fade over 250 ms and return early if the view is already
 * in the target state. show moves focus to No.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ua.utels.tv.tv.R

class ExitConfirtationDlg @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    private var callback: ExitCallback? = null
    private val noButton: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.exin_confirmation_screen, this, true)
        // ARGB colour: alpha F2 over black, so views beneath barely show through.
        setBackgroundColor(Color.parseColor("#F2000000"))

        findViewById<TextView>(R.id.btn_yes).setOnClickListener(::onYesClicked)
        noButton = findViewById<TextView>(R.id.btn_no).apply {
            setOnClickListener(::onNoClicked)
        }
        setOnClickListener(::onRootClicked)
    }

    // Makes the overlay clickable so touches don't pass through to views beneath it.
    private fun onRootClicked(view: View) {

    }

    private fun onYesClicked(view: View) {
        // Yes does not hide the overlay, and without a callback it does nothing.
        callback?.onConfirm()
    }

    private fun onNoClicked(view: View) {
        hide()
    }

    fun hide() {
        if (visibility == View.GONE) {
            return
        }
        val anim = AlphaAnimation(1.0F, 0.0F).apply {
            duration = 250L
        }
        startAnimation(anim)
        visibility = View.GONE
    }

    /**
     * Only VISIBLE counts as showing, so INVISIBLE reports false.
     */
    fun isShowing(): Boolean = visibility == View.VISIBLE

    fun show() {
        if (visibility == View.VISIBLE) {
            return
        }
        val anim = AlphaAnimation(0.0F, 1.0F).apply {
            duration = 250L
        }
        startAnimation(anim)
        visibility = View.VISIBLE
        // No gets focus, so the default D-pad press dismisses rather than exits.
        noButton.requestFocus()
    }

    fun setExitConfirtationCallback(callback: ExitCallback) {
        this.callback = callback
    }

    interface ExitCallback {
        fun onConfirm()
    }
}
