/*
 * Builds the about screen by stacking a version row, a website row and a captioned QR image, in
 * that order, through the base fragment's helpers once the view exists.
 */
package app.settings

import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import ua.utels.tv.tv.R

class AboutFragment : SettingsBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Flags value 0 asks only for the basic package fields, and these include the version name
        // and code read next.
        val pInfo: PackageInfo =
            requireActivity().packageManager.getPackageInfo(requireContext().packageName, 0)
        val versionName: String? = pInfo.versionName
        val versionCode : Int = pInfo.versionCode

        setTitle(R.string.menu_item_about)
        // A margin of 0 keeps the first row flush under the header, while the later rows use
        // defaultMargin as their gap.
        addItemProfile(
            item = ItemProfile(
                getString(R.string.about_version) + " " + getString(R.string.app_name),
                "$versionName ($versionCode)"
            ),
            0
        )
        addItemProfile(
            item = ItemProfile(
                getString(R.string.website_link_title),
                "tvprovider.example"
            ),
            defaultMargin
        )
        // Because a caption is given, the caption row takes defaultMargin and the image sits 8 dp
        // under it.
        addImage(
            R.drawable.image_utels_website_qr,
            getString(R.string.scan_qr),
            defaultMargin
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
