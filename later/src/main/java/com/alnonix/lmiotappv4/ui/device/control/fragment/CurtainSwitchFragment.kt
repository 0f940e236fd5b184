/*
 * Control screen for a curtain motor built on BaseDeviceFragment. Buttons send open, close or stop
 * under onoff, and releasing the seek bar sends the position as hex under percent. onDeviceState
 * keeps the last command and percent it recognises, then redraws the curtain view, the bar and the
 * status line from them.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlCurtainSwitchBinding
import com.alnonix.lmiotappv4.model.Device

/** A curtain motor: open, close, stop, or move to a place (its percent goes in hex, as the motor reports it). */
class CurtainSwitchFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlCurtainSwitchBinding
    /**
     * Last recognised motion command; it stays empty until a state reports one.
     */
    private var command = ""
    /**
     * Last reported position in 0-100; it starts at 0 and is changed only by a parsable report.
     */
    private var percent = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlCurtainSwitchBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.openBtn.onClick { control("onoff", "open") }
        binding.closeBtn.onClick { control("onoff", "close") }
        binding.stopBtn.onClick { control("onoff", "stop") }
        binding.seekBar.max = 100
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Hex of 0-100 in lowercase with no padding: progress 75 sends "4b", and 10 sends "a".
            override fun onStopTrackingTouch(seekBar: SeekBar) = control("percent", Integer.toHexString(seekBar.progress))
        })
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        (state.onOrOff ?: state.status)?.takeIf { it == "open" || it == "close" || it == "stop" }?.let { command = it }
        // Parsed as base 16 and clamped: "4b" gives 75, "ff" gives 255, which is clamped to 100,
        // and a non-hex value leaves percent unchanged.
        state.percent?.toIntOrNull(16)?.coerceIn(0, 100)?.let { percent = it }
        // The view takes a fraction from 0 to 1, so 75 becomes 0.75; the invalidate below makes it
        // redraw.
        binding.curtainView.progress = percent / 100f
        binding.curtainView.invalidate()
        binding.seekBar.progress = percent
        binding.statusTv.text = getString(R.string.device_control_curtain_state, command, percent)
    }
}
