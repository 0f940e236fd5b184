/*
 * Inflates the device detail view binding from a LayoutInflater, so it can be passed wherever a
 * function from LayoutInflater to binding is expected.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import android.view.LayoutInflater
import com.alnonix.lmiotappv4.databinding.ActivityDeviceDetailBinding

private object DeviceDetailActivityO: Function1<LayoutInflater, ActivityDeviceDetailBinding> {
   override fun invoke(p1: LayoutInflater): ActivityDeviceDetailBinding {
      return ActivityDeviceDetailBinding.inflate(p1)
   }
}
