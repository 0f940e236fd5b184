package n9

import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import entity.HomeListItem
import item.HostIdItem

/**
 * The app's own home page. What a tap on an entry opens (a device's control screen, a scene,
 * the home page editor) comes with those screens.
 */
class HomeFragmentImpl : HomeFragment() {

    override fun onItemClick(item: HomeListItem) {
        if (item is Device) DeviceControlActivity.Navigator.start(requireActivity(), item.deviceId, item.combineType())
        if (item is HostIdItem) openShortcutEditor()
    }
}
