/*
 * Displays a message for a channel with the channel's icon and a back button that cancels the
 * dialog. The binding lives from construction until the window detaches, when it is set to null.
 * After that, requireBinding throws, while the delayed focus call reads the binding null-safely.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import app.databinding.PlayerErrorDialogBinding
import app.util.hide
import app.util.loadImage
import app.util.show
import ua.utels.tv.tv.R
import ua.lormelor.common.models.Channel

class ChannelMessageDialog(context: Context) : Dialog(context, R.style.MyDialogTheme) {

    private var binding: PlayerErrorDialogBinding? = null

    init {
        binding = PlayerErrorDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(requireBinding().root)

        requireBinding().buttonBack.setOnClickListener { onCloseClicked() }
    }

    private fun onCloseClicked() {
        cancel()
    }

    private fun requireBinding(): PlayerErrorDialogBinding {
        return binding!!
    }

    private fun focusCloseButton() {
        // The dialog may already be detached when the delayed focus runs
        binding?.buttonBack?.requestFocus()
    }

    fun showMessage(channel: Channel?, message: String) {
        requireBinding().messageContainer.show()
        requireBinding().contacts.hide()
        requireBinding().message.text = message
        requireBinding().channelIcon.loadImage(channel?.image ?: "")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding = null
    }

    override fun show() {
        super.show()
        requireBinding().buttonBack.requestFocus()

        // Focus is requested a second time 300 ms after the first request. This goes through a new
        // main-thread handler that is never cleared, so focusCloseButton has to tolerate a binding
        // that has already been cleared.
        Handler(Looper.getMainLooper()).postDelayed({ focusCloseButton() }, 300)
    }
}
