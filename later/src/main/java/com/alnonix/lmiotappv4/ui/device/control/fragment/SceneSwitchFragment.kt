/*
 * Lets the user see and change which of the host's scenes each key of a scene switch runs. It
 * builds one button per key, up to eight, and draws them from two pieces of state: bound, the
 * scene id per key, and scenes, the host's scene list. Three flows from the shared view model
 * update them: scenes, bindScenesResult, which fills bound, and sceneSwitchResult, whose success
 * reloads the bindings so the buttons show what the device now holds. Every change to either list
 * is followed by showKeys.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.ViewDeviceControlHeaderBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlSceneViewModel
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/** A scene switch: the scene bound to each of its keys; a tap on a key binds another of the host's scenes to it. */
class SceneSwitchFragment : BaseDeviceFragment() {

    private val viewModel by activityViewModels<DeviceControlSceneViewModel>()
    private lateinit var header: ViewDeviceControlHeaderBinding
    /**
     * Filled in onViewCreated; a button's index in this list is the key index passed to
     * switchScene.
     */
    private val keys = ArrayList<Button>()
    /**
     * One slot per key, null until a bindings result arrives. The size of eight matches sceneId0
     * to sceneId7.
     */
    private val bound = arrayOfNulls<String>(8)
    private var scenes = emptyList<Scene>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_control_scene_switch, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = ViewDeviceControlHeaderBinding.bind(view.findViewById(R.id.header))
        val layout = view.findViewById<LinearLayout>(R.id.scene_switch_keys_layout)
        // The reported key count is clamped to 1..8, so a count of 0 still gives one button and 12
        // gives eight. There are never more buttons than bound has slots.
        repeat(DeviceTypeUtils.getInstant().supportSwitchCount(combineType).coerceIn(1, bound.size)) { index ->
            keys += Button(requireContext()).also {
                layout.addView(it)
                it.onClick { chooseScene(index) }
            }
        }
        showKeys()
        collect { viewModel.scenes.collect { scenes = it; showKeys() } }
        collect {
            viewModel.bindScenesResult.collect { result ->
                if (result is ApiResult.Success) result.data.config?.firstOrNull()?.run {
                    // Only the first config entry is read. Its eight ids go into bound in order,
                    // even when fewer buttons exist.
                    listOf(sceneId0, sceneId1, sceneId2, sceneId3, sceneId4, sceneId5, sceneId6, sceneId7).forEachIndexed { i, id -> bound[i] = id }
                    showKeys()
                } else showToast(result.errorMessage())
            }
        }
        collect {
            viewModel.sceneSwitchResult.collect { result ->
                if (result is ApiResult.Success) loadBindings() else showToast(result.errorMessage())
            }
        }
    }

    private fun collect(block: suspend () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { block() } }
    }

    private fun loadBindings() {
        device?.let { viewModel.getBindScenes(it.hostId, it.deviceId, combineType, it.zoneId) }
    }

    private fun showKeys() = keys.forEachIndexed { i, key ->
        val id = bound[i]
        // A null or empty id shows as unbound. An id not found in the scene list shows as the raw
        // id.
        val name = if (id.isNullOrEmpty()) getString(R.string.device_control_scene_switch_unbound) else scenes.find { it.id == id }?.name ?: id
        key.text = getString(R.string.device_control_scene_switch_key, i + 1, name)
    }

    private fun chooseScene(index: Int) {
        val d = device ?: return
        // Without a device there is nothing to address, so no dialog opens.
        MaterialDialog(requireContext()).show {
            title(R.string.device_control_scene_switch_choose)
            listItems(items = scenes.map { it.name }) { _, position, _ ->
                viewModel.switchScene(d.hostId, scenes[position].id, index, d.deviceId, combineType, d.zoneId)
            }
        }
    }

    override fun onDevice(device: Device) {
        showHeader(header, device)
        // Bindings load only while every slot is null, so the first onDevice fetches them. Once a
        // result has filled slots, later calls only redraw the header.
        if (bound.all { it == null }) loadBindings()
    }

    override fun onDeviceState(state: DeviceStateRecv) {}
}
