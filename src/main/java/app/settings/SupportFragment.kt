/*
 * Shows a support heading with a message row and, below it, a QR image with no caption.
 */
package app.settings

import android.os.Bundle
import android.view.View
import ua.utels.tv.tv.R

class SupportFragment : SettingsBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.support)

        addItemProfile(
            ItemProfile(
                getString(R.string.have_any_questions),
                getString(R.string.support_message)
            ),
            0
        )
        // With no caption, the image itself takes defaultMargin as its top gap.
        addImage(R.drawable.image_utels_contact_qr, null, defaultMargin)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
