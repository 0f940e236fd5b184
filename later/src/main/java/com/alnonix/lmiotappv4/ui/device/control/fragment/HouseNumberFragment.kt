/*
 * Shows and sets the door plate's light colour and five signs, each keyed by the attribute code
 * the device uses. signs() and lights() rebuild the same code-to-button tables from the binding on
 * every call. The click wiring in onViewCreated and the highlighting in onDeviceState therefore
 * always agree on which code belongs to which button. Commands go out through control, and buttons
 * change their selection only when the device reports back.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlHouseNumberBinding
import com.alnonix.lmiotappv4.model.Device

/**
 * A door plate: its light's colour (0000: "00" white, "01" green, "02" blue) and its signs, each
 * on ("01") or off ("00"): do not disturb 0001, please wait 0002, clean the room 0003, bell 0004,
 * luggage 0005.
 */
class HouseNumberFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlHouseNumberBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlHouseNumberBinding.inflate(inflater, container, false).also { binding = it }.root

    /**
     * Pairs each sign code with its on and off buttons, in that order. Both onViewCreated and
     * onDeviceState rely on first meaning "01" and second meaning "00".
     */
    private fun signs() = binding.run {
        listOf("0001" to (disturbOnBtn to disturbOffBtn), "0002" to (waitOnBtn to waitOffBtn), "0003" to (cleanOnBtn to cleanOffBtn),
            "0004" to (bellOnBtn to bellOffBtn), "0005" to (loadOnBtn to loadOffBtn))
    }

    private fun lights() = binding.run { listOf(lightWhiteBtn, lightGreenBtn, lightBlueBtn) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value sent is "0" followed by the button's index in lights(), so the third button
        // sends "02".
        lights().forEachIndexed { i, button -> button.onClick { control("0000", "0$i") } }
        signs().forEach { (key, buttons) ->
            buttons.first.onClick { control(key, "01") }
            buttons.second.onClick { control(key, "00") }
        }
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // The reported colour is parsed as a number, so "01" becomes 1 and selects the second
        // button. A missing or non-numeric value leaves the selection unchanged.
        state.get_0000()?.toIntOrNull()?.let { light -> lights().forEachIndexed { i, button -> button.isSelected = i == light } }
        val values = mapOf("0001" to state.get_0001(), "0002" to state.get_0002(), "0003" to state.get_0003(), "0004" to state.get_0004(), "0005" to state.get_0005())
        signs().forEach { (key, buttons) ->
            values[key]?.let {
                buttons.first.isSelected = it == "01"
                buttons.second.isSelected = it == "00"
            }
        }
    }
}
