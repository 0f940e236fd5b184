/*
 * Control screen for a colour light built on BaseDeviceFragment. Brightness and colour temperature
 * are sent when their seek bar is released. The colour wheel sends hue and saturation together in
 * one control call. The change button swaps the wheel and the temperature bar, and the bar starts
 * hidden. onDeviceState updates on and brightness from reports and moves the controls to match.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlColorSwitchBinding
import com.alnonix.lmiotappv4.model.Device

/**
 * A colour light: on/off, brightness (1-100), its colour on the wheel (hue and saturation, each
 * 0-100 as the light reports them) or, after "change", its colour temperature.
 */
class ColorSwitchFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlColorSwitchBinding
    private var on = false
    /**
     * Kept apart from the seek bar, so the status text shows the last reported brightness rather
     * than a value being dragged.
     */
    private var brightness = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlColorSwitchBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.powerBtn.onClick { control("onoff", if (on) "off" else "on") }
        // Progress 0-99 maps to brightness 1-100 through the +1 below; for example, progress 49
        // sends "50".
        binding.lightSeekBar.max = 99
        binding.lightSeekBar.setOnSeekBarChangeListener(stopListener { control("lumin", (it + 1).toString()) })
        binding.tempSeekBar.max = 100
        // Colour temperature is sent as the raw progress, 0-100, with no offset.
        binding.tempSeekBar.setOnSeekBarChangeListener(stopListener { control("color_temp", it.toString()) })
        binding.tempSeekBar.visibility = View.GONE
        binding.colorWheelView.setOnColorSelectedListener { color ->
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // The wheel gives hue as 0-360 and saturation as 0-1, so dividing by 3.6 and
            // multiplying by 100 gives the light's 0-100 scales; hue 180 and saturation 0.5 send
            // hue "50" and saturate "50", both in one request.
            control(mapOf("hue" to (hsv[0] / 3.6f).toInt().toString(), "saturate" to (hsv[1] * 100).toInt().toString()))
        }
        binding.changeBtn.onClick {
            // Only the wheel's visibility is tested and the bar is set to the opposite, so exactly
            // one of the two shows after a tap.
            val wheel = binding.colorWheelView.visibility == View.VISIBLE
            binding.colorWheelView.visibility = if (wheel) View.GONE else View.VISIBLE
            binding.tempSeekBar.visibility = if (wheel) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sends only on release, so a drag makes one request rather than one per step.
     */
    private fun stopListener(send: (Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) = send(seekBar.progress)
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // Only a state carrying onoff or status changes on; otherwise the previous value stays.
        if (state.onOrOff != null || state.status != null) on = state.isOn()
        binding.powerBtn.isSelected = on
        // Reverses the +1 mapping: a reported 50 sets progress 49, and a non-numeric lumin leaves
        // both brightness and the bar unchanged.
        state.lumin?.toIntOrNull()?.let { brightness = it; binding.lightSeekBar.progress = it - 1 }
        state.colorTemp?.toIntOrNull()?.let { binding.tempSeekBar.progress = it }
        val hue = state.hue?.toFloatOrNull()
        val saturate = state.saturate?.toFloatOrNull()
        // Converts back to wheel units with the value channel fixed at 1; hue 50 and saturate 50
        // give HSV 180, 0.5, 1. Both must parse as numbers, or the wheel keeps its colour.
        if (hue != null && saturate != null) binding.colorWheelView.color = Color.HSVToColor(floatArrayOf(hue * 3.6f, saturate / 100, 1f))
        binding.statusMsgTv.text = getString(
            R.string.device_control_light_state, getString(if (on) R.string.device_control_on else R.string.device_control_off), brightness
        )
    }
}
