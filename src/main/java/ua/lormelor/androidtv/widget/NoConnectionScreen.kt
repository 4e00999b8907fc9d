/*
 * Shows a black no-connection screen whose description has the phone number coloured in
 * colorPrimary. A retry button calls the ClickCallback and then swaps itself for a "connecting"
 * label. The label's trailing dots cycle every 300 ms through a self-reposting runnable on a
 * main-thread handler. Detaching from the window clears that handler and stops the loop.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.util.hide
import app.util.show

import ua.utels.tv.tv.R

class NoConnectionScreen @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private var clickCallback: ClickCallback? = null

    private val retryButton: TextView
    private val connectingText: TextView
    /**
     * Base label text, read once. Each tick appends 0 to 3 dots to it.
     */
    private val connectingString: String

    private val handler = Handler(Looper.getMainLooper())
    private var animating = true
    /**
     * Carries over between ticks and between retries.
     */
    private var dotCount = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.no_connection_screen, this, true)
        setBackgroundColor(Color.BLACK)

        setOnClickListener(::onScreenClicked)

        retryButton = findViewById(R.id.btn_retry)
        connectingText = findViewById(R.id.connecting_text)

        val mainContainer = findViewById<LinearLayout>(R.id.main_container)
        val reconnectionContainer = findViewById<LinearLayout>(R.id.reconnection_container)

        retryButton.setOnClickListener(::onRetryClicked)

        connectingString = context.getString(R.string.connecting)

        val phone = context.getString(R.string.utels_phone)

        val textDescription = context.getString(R.string.no_inet_description)
        // Highlights only the first place the phone string appears.
        val phoneStart = textDescription.indexOf(phone)
        val phoneEnd = phoneStart + phone.length
        val sText = SpannableString(textDescription)
        sText.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                phoneStart,
                phoneEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.description).text = sText
    }

    private fun onRetryClicked(view: View) {
        clickCallback?.onRetry()
        // The callback runs before the animation starts.
        startConnectingAnimation()
    }

    // Makes the screen clickable so touches don't pass through to views beneath it.
    private fun onScreenClicked(view: View) {
    }

    private fun startConnectingAnimation() {
        // Returns without changes when animating is false.
        if (!animating) {
            return
        }
        // Clears any earlier loop, so repeated retries never run two loops at once.
        handler.removeCallbacksAndMessages(null)
        retryButton.hide()
        connectingText.show()

        val runnable = object : Runnable {
            override fun run() {
                // dotCount cycles 1, 2, 3, 0, so the label reads base plus ".", "..", "...", and
                // then the bare base text.
                dotCount++
                if (dotCount >= 4) {
                    dotCount = 0
                }
                var str = connectingString
                repeat(dotCount) {
                    str += "."
                }
                connectingText.text = str
                // Reposts itself, so the loop runs until the handler is cleared.
                handler.postDelayed(this, 300)
            }
        }
        handler.postDelayed(runnable, 300)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    interface ClickCallback {
        fun onRetry()
    }

    fun setClickCallback(callback: ClickCallback) {
        this.clickCallback = callback
    }
}
