/*
 * Full-screen no-connection dialog fragment with a retry button. Pressing the button calls the
 * caller's RetryCallback and swaps the button for a connecting label whose trailing dots cycle
 * every 300 ms. The activity can later call showReconnecting to stop the dots and switch to a
 * reconnection container. One main-thread handler drives the dot loop and is cleared when a new
 * loop starts, in showReconnecting and in onDestroyView, so no queued post outlives the view.
 * Cancelling the dialog finishes the hosting activity.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.NoConnectionScreenBinding
import app.util.findActivity
import app.util.hide
import app.util.show
import ua.utels.tv.tv.R

class ConnectingFragment(private val callback: RetryCallback?) : DialogFragment() {

    /**
     * The constructor a restore after recreation uses. The activity shows a dialog of its own with
     * its callback, so the restored one closes.
     */
    constructor() : this(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) dismiss()
    }

    private var binding: NoConnectionScreenBinding? = null

    private fun requireBinding(): NoConnectionScreenBinding {
        return binding!!
    }

    private var dotCount = 0
    private var connectingText = ""
    private var retryEnabled = true

    private fun onRetryClicked() {
        callback?.onRetry()
        startConnectingAnimation()
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Hides the retry button and animates trailing dots after the connecting text
     */
    private fun startConnectingAnimation() {
        if (!retryEnabled) {
            return
        }

        // Clearing pending posts first keeps a second retry press from running two dot loops at
        // once.
        handler.removeCallbacksAndMessages(null)
        requireBinding().retryButton.hide()
        requireBinding().connectingText.show()

        val runnable  = object : Runnable {
            override fun run() {
                // dotCount cycles 1, 2, 3, 0: on the tick where it would reach 4 it wraps to 0, so
                // the label shows one, two, then three dots and then none.
                dotCount++
                if (dotCount >= 4) {
                    dotCount = 0
                }
                var text = connectingText
                for (i in 0 until dotCount) {
                    text += "."
                }
                requireBinding().connectingText.text = text

                // The runnable reposts itself, so the loop keeps running until the handler is
                // cleared.
                handler.postDelayed(this, 300)
            }
        }
        handler.postDelayed(runnable, 300)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NoConnectionScreenBinding.inflate(inflater)
        return requireBinding().root
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().retryButton.setOnClickListener { onRetryClicked() }

        connectingText = getString(R.string.connecting)

        val phone = getString(R.string.utels_phone)
        val description = getString(R.string.no_inet_description)
        val phoneIndex = description.indexOf(phone)
        val descriptionText = SpannableString(description)
        // Colors the phone number inside the description. The span runs from phoneIndex to
        // phoneIndex plus the phone length, so a 10-character number found at index 20 colors
        // characters 20 to 29.
        descriptionText.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), phoneIndex, phoneIndex + phone.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireBinding().description.text = descriptionText

        requireBinding().retryButton.requestFocus()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        context?.findActivity()?.finish()
    }

    fun showReconnecting() {
        handler.removeCallbacksAndMessages(null)
        requireBinding().mainContainer.hide()
        requireBinding().reconnectionContainer.show()
    }

    override fun getTheme() = R.style.MyDialogTheme_WithoutAnimation

    interface RetryCallback {
        fun onRetry()
    }
}
