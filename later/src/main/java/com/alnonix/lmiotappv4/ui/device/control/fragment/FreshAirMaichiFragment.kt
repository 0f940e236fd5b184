/*
 * Shows and controls a fresh-air unit. Taps send "onoff" or "wind_speed" commands through control.
 * The screen changes only when onDeviceState reports the device's new state. The fields on and
 * speed hold the last reported values, so each button works out its command from them and not from
 * what the screen shows.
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
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlFreshAirMaichiBinding
import com.alnonix.lmiotappv4.model.Device

/** A fresh-air unit: on/off, and its wind speed, 1 to 3, the button going to the next. */
class FreshAirMaichiFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlFreshAirMaichiBinding
    private var on = false
    /**
     * Starts at 1, so a wind-speed tap before any report asks for 2.
     */
    private var speed = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlFreshAirMaichiBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.windSpeedStrengthView.setSignalStrengthMax(MAX_SPEED)
        binding.switchBtn.onClick { control("onoff", if (on) "off" else "on") }
        // Cycles 1 to 2 to 3 and back to 1. With speed 3, 3 % 3 + 1 = 1; with speed 1, 1 % 3 + 1 =
        // 2.
        binding.windSpeedBtn.onClick { control("wind_speed", (speed % MAX_SPEED + 1).toString()) }
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // on changes only when the report carries one of the two on/off fields, so a report with
        // only a wind speed keeps the old switch state.
        if (state.onOrOff != null || state.status != null) on = state.isOn()
        // A missing or non-numeric wind speed keeps the previous speed.
        state.windSpeed?.toIntOrNull()?.let { speed = it }
        binding.switchBtn.isSelected = on
        binding.windSpeedStrengthView.setSignalStrength(speed)
        binding.stateTv.text = getString(
            R.string.device_control_fresh_air_state, getString(if (on) R.string.device_control_on else R.string.device_control_off), speed
        )
    }

    private companion object {
        const val MAX_SPEED = 3
    }
}
