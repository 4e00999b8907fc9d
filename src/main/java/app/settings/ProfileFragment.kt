/*
 * Shows the signed-in user's contract number and current IP, and adds a premium row when the user
 * has a tariff.
 */
package app.settings

import android.os.Bundle
import android.view.View
import app.data.IpManager
import app.data.SessionStore
import ua.utels.tv.tv.R

class ProfileFragment : SettingsBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.profile_title)

        val user = SessionStore.getUser()
        // When SessionStore has no user, the screen keeps only its title.
        if (user == null) return

        addItemProfile(
            item = ItemProfile(
                getString(R.string.profile_personal_account),
                user.contract.toString()
            ),
            0
        )
        addItemProfile(
            item = ItemProfile(
                getString(R.string.profile_ip_adress),
                IpManager.getIp().toString()
            ),
            defaultMargin
        )
        if (user.hasTarif()) {
            // A null description hides the row's second line and leaves just the title.
            addItemProfile(
                item = ItemProfile(getString(R.string.premium_hd), null),
                defaultMargin
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
