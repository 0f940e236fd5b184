/*
 * Device control screen for a smart toilet, using BaseDeviceFragment's control, showHeader and
 * state callbacks. Taps send property and value pairs through control. The local on flag changes
 * only from reported 0016 state, and it gates the mode and flush buttons.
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
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlClosesToolBinding
import com.alnonix.lmiotappv4.model.Device
import toast.showToast

/**
 * A smart toilet: power (0016 "01" / "00"), its mode (0001: "01" rear wash, "02" front wash, "04"
 * child wash, "03" wide wash, "05" drying, "00" stop) once on, and flush (0009 "01").
 */
class ClosesToolFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlClosesToolBinding
    /**
     * Mirrors the last reported power state and starts false, so until a state arrives the power
     * tap sends "01" and the other buttons only show a toast.
     */
    private var on = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlClosesToolBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sends the opposite of the reported state; on itself changes only when the device reports
        // back.
        binding.powerBtn.onClick { control("0016", if (on) "00" else "01") }
        binding.run {
            // Pairs each mode button with its code; run returns the list so that forEach wires
            // every pair.
            listOf(cleanManBtn to "01", cleanWomanBtn to "02", cleanChildBtn to "04", cleanWideBtn to "03", dryingBtn to "05", pauseBtn to "00")
        }.forEach { (button, mode) -> button.onClick { whenOn { control("0001", mode) } } }
        binding.flushBtn.onClick { whenOn { control("0009", "01") } }
    }

    private fun whenOn(send: () -> Unit) = if (on) send() else showToast(R.string.device_control_turn_on_first)

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // A state without 0016 leaves on as it was; any value other than "01" counts as off.
        state.get_0016()?.let { on = it == "01" }
        binding.powerBtn.isSelected = on
        binding.stateTv.setText(if (on) R.string.device_control_on else R.string.device_control_off)
    }
}
