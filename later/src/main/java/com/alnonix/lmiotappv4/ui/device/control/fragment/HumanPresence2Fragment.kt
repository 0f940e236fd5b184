/*
 * Displays a presence sensor's readings and lets the user change its sensitivity. The sensitivity
 * row opens askAttribute for the "sensitivity" attribute, and readStateAfterChanges is called once
 * the view exists. Displayed values change only in onDeviceState, from whichever fields the report
 * carries.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlHumanPresence2Binding
import com.alnonix.lmiotappv4.model.Device

/**
 * The 6-in-1 human presence sensor: what it senses (no one, moving, resting: "00" to "02"), the
 * light level, and its sensitivity, which the user sets.
 */
class HumanPresence2Fragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlHumanPresence2Binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlHumanPresence2Binding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.sensitivityLayout.onClick { askAttribute(R.string.device_control_human_presence_sensitivity, "sensitivity") }
        readStateAfterChanges()
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // Position in this list is the status code, so "02" parses to 2, highlights the third view
        // and copies its text into the label.
        val views = listOf(binding.stateNoneDtv, binding.stateMoveDtv, binding.stateLifeFallowDtv)
        // A status that is not a number or lies outside 0..2 leaves the highlight and label
        // untouched, so views[sensed] is never indexed out of range.
        state.status?.toIntOrNull()?.takeIf { it in views.indices }?.let { sensed ->
            views.forEachIndexed { i, v -> v.isSelected = i == sensed }
            binding.workStateLabelTv.text = views[sensed].text
        }
        // Each reading is shown as the text received. A field absent from a report keeps its
        // previous value on screen.
        state.lumin?.let { binding.lightTv.text = it }
        state.sensitivity?.let { binding.sensitivityTv.text = it }
        state.delayTime?.let { binding.valueTv.text = it }
    }
}
