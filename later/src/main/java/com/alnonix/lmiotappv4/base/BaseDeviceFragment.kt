package com.alnonix.lmiotappv4.base

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ViewDeviceControlHeader2Binding
import com.alnonix.lmiotappv4.databinding.ViewDeviceControlHeaderBinding
import com.alnonix.lmiotappv4.extensions.areaName
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.logo
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlViewModel
import com.alnonix.lmiotappv4.ui.device.detail.DeviceDetailActivity
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * A device type's page on [DeviceControlActivity]: the device of the screen's arguments as stored,
 * its state as the host answers and reports it, and its controls sent through the screen's model.
 */
abstract class BaseDeviceFragment : Fragment() {

    protected val controlViewModel by activityViewModels<DeviceControlViewModel>()

    val deviceId: String get() = requireArguments().getString(DeviceControlActivity.EXTRA_DEVICE_ID).orEmpty()
    val combineType: String get() = requireArguments().getString(DeviceControlActivity.EXTRA_DEVICE_COMBINE_TYPE).orEmpty()

    /** The stored device, once read. */
    var device: Device? = null
        private set

    /** Called when the control screen resumes. */
    open fun onActivityResume() {}

    /** The device as stored (its name, room...), again after each change. */
    protected open fun onDevice(device: Device) {}

    /** The device's state: the last one known, then each answer and report of the host. */
    protected abstract fun onDeviceState(state: DeviceStateRecv)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the page's detail button, or its bar's settings, opens the device's detail (a page may take it over)
        (view.findViewById<View>(R.id.detail_btn) ?: view.findViewById<View?>(R.id.settings_iv))?.onClick {
            device?.let { startActivity(Intent(requireContext(), DeviceDetailActivity::class.java).putExtra(DeviceDetailActivity.EXTRA_DEVICE, it)) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                controlViewModel.devicesFlow.filterNotNull().collect {
                    val first = device == null
                    device = it
                    onDevice(it)
                    if (first) controlViewModel.getDeviceState(it.hostId, it.deviceId, it.deviceType, it.zoneId)
                }
            }
        }
    }

    /** The state manager drops the listener when the page pauses: it listens again on resuming. */
    override fun onResume() {
        super.onResume()
        DeviceStatusManager.getDeviceState(deviceId)?.let { onDeviceState(it) }
        DeviceStatusManager.addDeviceListener(viewLifecycleOwner, deviceId) { _, state -> onDeviceState(state) }
    }

    /** Sets one control value of the device. */
    fun control(key: String, value: String) {
        val d = device ?: return
        controlViewModel.controlDevice(d.hostId, d.deviceId, d.deviceType, d.zoneId, key, value)
    }

    /** Sets several control values of the device at once. */
    fun control(values: Map<String, String>) {
        val d = device ?: return
        controlViewModel.controlDevice(d.hostId, d.deviceId, d.deviceType, d.zoneId, HashMap(values))
    }

    /** Asks for a number and sets it as the device's attribute [key]. */
    protected fun askAttribute(title: Int, key: String) {
        MaterialDialog(requireContext()).show {
            title(title)
            simpleInput(inputType = InputType.TYPE_CLASS_NUMBER) { _, text ->
                device?.let { controlViewModel.changeDeviceAttribute(it.hostId, it.deviceId, it.deviceType, it.zoneId, key, text.toString()) }
            }
            negativeButton(R.string.cancel)
        }
    }

    /** Reads the device's state again once an attribute is set, or tells why it was not. */
    protected fun readStateAfterChanges() {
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

    /** The page's header: the device's icon, name and room. */
    protected fun showHeader(header: ViewDeviceControlHeaderBinding, device: Device) {
        header.deviceIconIv.setImageResource(device.logo())
        header.deviceNameTv.text = device.deviceName
        header.deviceAreaTv.text = device.areaName(requireContext())
    }

    /** The page's bar: the device's name, and back. */
    protected fun showHeader(header: ViewDeviceControlHeader2Binding, device: Device) {
        header.deviceNameTv.text = device.deviceName
        header.header2BackIv.setOnClickListener { requireActivity().onBackPressed() }
    }

    /** A device's on/off state as reports give it ("on" / "off", or its status). */
    protected fun DeviceStateRecv.isOn(): Boolean = (onOrOff ?: status).let { it == "on" || it == "1" }
}
