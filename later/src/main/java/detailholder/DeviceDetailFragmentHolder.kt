package detailholder

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The detail fragment [activity] chose for its device's kind. */
class DeviceDetailFragmentHolder(val activity: FragmentActivity) {
    lateinit var targetFragment: Fragment
}
