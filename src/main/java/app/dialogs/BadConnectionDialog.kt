/*
 * Shows a connection-error message with the error code filled into a string resource, slides its
 * container in on show and out on dismiss, and dismisses itself five seconds after construction.
 * The overridden dismiss only starts the hide animation, and the real dismissal runs from the
 * animation listener when that animation ends. The shared main-thread handler holds the timeout
 * and is cleared on dismiss, cancel and window detach.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.databinding.BadConnectionDialogBinding
import ua.utels.tv.tv.R

class BadConnectionDialog(context: Context, private val errorCode: Long) : Dialog(context, R.style.MyDialogTheme_WithoutAnimation) {

    private val binding = BadConnectionDialogBinding.inflate(LayoutInflater.from(context))
    private val handler: Handler = Handler(Looper.getMainLooper())

    init {
        // The five-second timer starts when the dialog is constructed, not when it is shown, so
        // any delay before show counts against the 5000 ms.
        handler.postDelayed({ dismissOnTimeout() }, 5000)

        // The string resource is used as a format pattern, and errorCode fills its placeholder.
        binding.message.text = context.getString(R.string.bad_connection_message).format(errorCode)

        setOnDismissListener { onDismissed(it) }
        setOnCancelListener { onCanceled(it) }

        setContentView(binding.root)
    }

    private fun dismissOnTimeout() {
        dismiss()
    }

    private fun onDismissed(di: DialogInterface?) {
        handler.removeCallbacksAndMessages(null)
    }

    private fun onCanceled(di: DialogInterface?) {
        handler.removeCallbacksAndMessages(null)
    }

    private fun finishDismiss() {
        super.dismiss()
    }

    override fun dismiss() {
        val action: () -> Unit = { finishDismiss() }
        val animationHide = AnimationUtils.loadAnimation(context, R.anim.hide_ttb)
        animationHide.duration = 250
        animationHide.setAnimationListener(DismissListener(action))
        binding.container.startAnimation(animationHide)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun show() {
        super.show()

        val animationShow = AnimationUtils.loadAnimation(context, R.anim.show_btt)
        animationShow.duration = 250
        binding.container.startAnimation(animationShow)
    }

    class DismissListener(private val action: () -> Unit) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        /**
         * This runs on animation end, not start, so the dialog stays on screen for the full 250 ms
         * slide before Dialog.dismiss is reached.
         */
        override fun onAnimationEnd(animation: Animation?) {
            action()
        }
        override fun onAnimationRepeat(animation: Animation?) {}
    }
}
