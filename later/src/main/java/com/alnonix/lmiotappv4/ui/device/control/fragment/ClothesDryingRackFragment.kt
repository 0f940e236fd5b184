/*
 * Control screen for a drying rack built on BaseDeviceFragment. Motor buttons send fixed commands,
 * while each toggle sends the opposite of the value last stored in states for its key.
 * onDeviceState merges the reported values into states, then redraws the buttons, the power text
 * and a summary line from that map.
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
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlClothesDryingRackBinding
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.widget.FunctionButton

/** A drying rack: up, stop, down; its light, wind, drying (heating) and disinfection, each on or off. */
class ClothesDryingRackFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlClothesDryingRackBinding
    /**
     * Last reported value per key. A key is added only when a state carries it, so an unreported
     * key reads as null and counts as off.
     */
    private val states = HashMap<String, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlClothesDryingRackBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.upBtn.onClick { control("motor", "rising") }
        binding.stopBtn.onClick { control("motor", "stop") }
        binding.downBtn.onClick { control("motor", "falling") }
        toggle(binding.powerBtn, "onoff")
        toggle(binding.lightBtn, "lighting")
        toggle(binding.windBtn, "wind")
        toggle(binding.dryingBtn, "heating")
        toggle(binding.disinfectBtn, "disinfection")
    }

    /**
     * Reads states at tap time, not when the listener is set, so it uses the newest report; with
     * no report yet it sends "on".
     */
    private fun toggle(button: View, key: String) = button.onClick { control(key, if (states[key] == "on") "off" else "on") }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // Null fields are skipped, so a partial report keeps the earlier values of the keys it
        // leaves out.
        mapOf("onoff" to state.onOrOff, "lighting" to state.lighting, "wind" to state.wind, "heating" to state.heating,
            "disinfection" to state.disinfection, "motor" to state.motor).forEach { (key, value) -> if (value != null) states[key] = value }
        binding.powerBtn.isSelected = states["onoff"] == "on"
        // powerBtn is set separately above because its key, onoff, is not in this map.
        mapOf<FunctionButton, String>(binding.lightBtn to "lighting", binding.windBtn to "wind", binding.dryingBtn to "heating",
            binding.disinfectBtn to "disinfection").forEach { (button, key) -> button.isSelected = states[key] == "on" }
        binding.powerTv.setText(if (states["onoff"] == "on") R.string.device_control_on else R.string.device_control_off)
        // Unreported keys show as empty strings in the summary instead of null.
        binding.msgTv.text = getString(R.string.device_control_drying_rack_state, states["motor"].orEmpty(),
            states["lighting"].orEmpty(), states["wind"].orEmpty(), states["heating"].orEmpty(), states["disinfection"].orEmpty())
    }
}
