/*
 * Dialog fragment that tells the user the service is only available to clients, with the phone
 * number highlighted in the description. Its root view takes focus and consumes every key. A set
 * D-pad sequence entered on it switches to test mode by resetting the stored IP to the default
 * through IpManager. Back and cancel both finish the hosting activity.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.data.IpManager
import app.databinding.OnlyClientsDialogBinding
import logging.Logger
import ua.utels.tv.tv.R

class ServiceOnlyFragment : DialogFragment() {

    private var binding: OnlyClientsDialogBinding? = null

    private fun requireBinding(): OnlyClientsDialogBinding {
        return binding!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OnlyClientsDialogBinding.inflate(inflater)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val phone = getString(R.string.utels_phone)
        val description = getString(R.string.service_only_utels_description_tv)
        val phoneIndex = description.indexOf(phone)
        val descriptionText = SpannableString(description)
        descriptionText.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), phoneIndex, phoneIndex + phone.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireBinding().description.text = descriptionText

        // The key history lives in this local, which the listener captures, so it starts empty
        // each time the view is created.
        var input = ""
        requireBinding().root.setOnKeyListener { v, keyCode, event ->

            if (event.action == KeyEvent.ACTION_DOWN) {

                // LEFT appends L, and CENTER or ENTER append C. Any other key except BACK clears
                // the history, so the pattern must be typed without interruption. Only key-down
                // events count, so one press adds one letter.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        input += "L"
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        dismiss()
                        requireActivity().finish()
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        input += "C"
                    }
                    else -> {
                        input = ""
                    }
                }

                Logger.log("input $input")
                // Using contains instead of equals lets extra leading presses still match:
                // LLCLCLCLCLC triggers because it ends with five LC pairs.
                if (input.contains("LCLCLCLCLC")) {
                    IpManager.overrideIpWithDefault(requireContext())
                    dismiss()
                    Toast.makeText(context, "Test mode enabled", Toast.LENGTH_SHORT).show()
                }

            }

            // Returning true consumes every key event, including key-up events, so none reach the
            // dialog's default handling.
            true
        }

        requireBinding().root.requestFocus()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        requireActivity().finish()
    }

    override fun getTheme() = R.style.MyDialogTheme
}
