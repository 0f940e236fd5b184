/*
 * An observable Boolean delegate that copies each newly assigned value onto the activity's
 * showOnHomePageBtn toggle. It runs on every assignment, so it must only be set after binding
 * exists.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

private class DeviceDetailActivityQ(
        initial: Boolean,
        private val activity: DeviceDetailActivity
) : ObservableProperty<Boolean>(initial) {
   override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
      activity.binding.showOnHomePageBtn.isChecked = newValue
   }
}
