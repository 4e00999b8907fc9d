/*
 * Lists the devices held by the hosting DevicesActivity as selectable rows and hands a clicked
 * row's device back to that activity to be removed. The activity's isFromMenu flag picks between
 * two pairs of title and description texts.
 */
package app.settings

import android.os.Bundle
import android.view.View
import api.ApiHeaders
import ua.utels.tv.tv.R
import ua.lormelor.androidtv.settings.DevicesActivity
import ua.lormelor.common.models.Device

class DevicesFragment : SettingsBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if any other activity hosts this fragment.
        val devicesActivity = requireActivity() as DevicesActivity

        setTitle(if (devicesActivity.isFromMenu) R.string.devices_my else R.string.devices_limit_title)
        setDescription(if (devicesActivity.isFromMenu) R.string.devices_my_descr else R.string.devices_limit_message)

        val devices = devicesActivity.devices

        val items = mutableListOf<ItemProfile>()
        for (device in devices) {
            // A device whose uuid matches ApiHeaders.getDeviceUuid() shows the "current" label
            // instead of its updated value.
            val isCurrent = device.uuid == ApiHeaders.getDeviceUuid()
            // The Device is stored in the data slot so the click handler can cast it back without
            // searching the list, and every hyphen in updated is shown as a dot.
            items.add(
                ItemProfile(
                    device.name,
                    if (isCurrent) getString(R.string.current)
                    else device.updated.replace("-", "."),
                    device
                )
            )
        }

        // A click on any row calls removeDevice with that row's device, whatever its position.
        addAdapterList(ItemProfileAdapter(items) { _, item ->
            val device = item.data as Device
            (requireActivity() as DevicesActivity).removeDevice(device)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
