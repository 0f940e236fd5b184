package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlHumanPresenceBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * A human presence sensor: what it senses (no one, moving, resting, present: "00" to "03"), the
 * light level, and its sensitivity and change threshold, which the user sets.
 */
class HumanPresenceFragment : BaseDeviceFragment() {

    private lateinit var binding: FragmentDeviceControlHumanPresenceBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlHumanPresenceBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.sensitivityLayout.onClick { ask(R.string.device_control_human_presence_sensitivity, "sensitivity") }
        binding.variationLayout.onClick { ask(R.string.device_control_human_presence_variation, "change_val") }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                controlViewModel.stateResults.collect { result ->
                    val d = device
                    if (result is ApiResult.Success && d != null) controlViewModel.getDeviceState(d.hostId, d.deviceId, d.deviceType, d.zoneId)
                    else showToast(result.errorMessage())
                }
            }
        }
    }

    /** Asks for a number and sets it as the sensor's attribute [key]. */
    private fun ask(title: Int, key: String) {
        MaterialDialog(requireContext()).show {
            title(title)
            simpleInput(inputType = InputType.TYPE_CLASS_NUMBER) { _, text ->
                device?.let { controlViewModel.changeDeviceAttribute(it.hostId, it.deviceId, it.deviceType, it.zoneId, key, text.toString()) }
            }
            negativeButton(R.string.cancel)
        }
    }

    override fun onDevice(device: Device) = showHeader(binding.header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        val views = listOf(binding.stateNoneDtv, binding.stateMoveDtv, binding.stateLifeFallowDtv, binding.stateExistDtv)
        state.status?.toIntOrNull()?.takeIf { it in views.indices }?.let { sensed ->
            views.forEachIndexed { i, v -> v.isSelected = i == sensed }
            binding.workStateLabelTv.text = views[sensed].text
        }
        state.lumin?.let { binding.lightTv.text = it }
        state.sensitivity?.let { binding.sensitivityTv.text = it }
        state.changeVal?.let { binding.variationTv.text = it }
        state.delayTime?.let { binding.valueTv.text = it }
    }
}
