/*
 * Shows a themed dialog whose description displays the trial-ended message with the phone number
 * text colored in the primary color, and whose back button cancels the dialog. The view binding is
 * inflated when the dialog is constructed, used during init, and released once the window
 * detaches.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import app.databinding.TrialEndedDialogBinding
import ua.utels.tv.tv.R

class TrialEndedDialog(context: Context) : Dialog(context, R.style.MyDialogTheme) {

    private var binding: TrialEndedDialogBinding? = TrialEndedDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(getBinding().root)

        getBinding().buttonBack.setOnClickListener(this::onCloseClicked)

        val phone = context.getString(R.string.utels_phone)
        val message = context.getString(R.string.trial_ended_message)

        // Colors only the first occurrence of the phone text within the message.
        val start = message.indexOf(phone)
        val end = start + phone.length

        val spannable = SpannableString(message)
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        getBinding().description.text = spannable
    }

    private fun onCloseClicked(v: View) {
        cancel()
    }

    private fun getBinding() = binding!!

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding = null
    }
}
