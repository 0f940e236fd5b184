/*
 * Lets subclasses of DeviceDetailFragment, which have no no-argument constructor, be recreated
 * with this factory's device; other classes fall back to FragmentFactory's default.
 */
package detailfragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.alnonix.lmiotappv4.model.Device

/** Rebuilds the detail fragments, which take the device, when the screen restores them. */
class DetailFragmentFactory(private val device: Device) : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val fragmentClass = loadFragmentClass(classLoader, className)
        return if (DeviceDetailFragment::class.java.isAssignableFrom(fragmentClass)) {
            // Each such subclass needs a public constructor taking exactly one Device, or
            // getConstructor throws.
            fragmentClass.getConstructor(Device::class.java).newInstance(device)
        } else {
            super.instantiate(classLoader, className)
        }
    }
}
