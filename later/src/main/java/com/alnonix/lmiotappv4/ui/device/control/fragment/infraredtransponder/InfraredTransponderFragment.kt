/*
 * Shows an IR forwarder's appliances, which come from a view model shared across the activity, and
 * opens the appliance screen for the forwarder. The first onDevice call fills the header and asks
 * for the list. Later resumes and pull-to-refresh ask for it again. Every answer arrives through
 * childrenResults, and the view's collector turns it into list rows or an error toast. Live device
 * state is ignored.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlInfraredTransponderBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import kotlinx.coroutines.launch
import n9.TextListAdapter
import result.ApiResult
import toast.showToast

/**
 * An IR forwarder: its appliances, pulled again on refresh. Its settings, or a tap on an
 * appliance, open the appliances' screen, where they are added, learned and used.
 */
class InfraredTransponderFragment : BaseDeviceFragment() {

    /**
     * The view model is scoped to the activity, so its childrenResults flow is shared with other
     * fragments of the same activity.
     */
    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()
    private lateinit var binding: FragmentDeviceControlInfraredTransponderBinding
    /**
     * Set by the first onDevice call. Before that, onActivityResume does not load. After it,
     * onDevice only refreshes the header.
     */
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlInfraredTransponderBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The row callback does not use the tapped appliance, so every row opens the same screen
        // for the forwarder itself.
        val adapter = TextListAdapter<Device>({ it.deviceName }) { openChildren() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.header.settingsIv.onClick { openChildren() }
        binding.refreshLayout.setOnRefreshListener { load() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on the next
            // start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.childrenResults.collect { result ->
                    binding.refreshLayout.isRefreshing = false
                    if (result is ApiResult.Success) adapter.setItems(result.data) else showToast(result.errorMessage())
                }
            }
        }
    }

    private fun load() {
        // With no device yet, nothing is requested, so a spinner started by a pull stays on until
        // some later result arrives.
        device?.let { viewModel.getChildren(it.hostId, it.deviceId, true) }
    }

    private fun openChildren() {
        // Without a device, neither a row tap nor the settings icon opens anything.
        val d = device ?: return
        startActivity(Intent(requireContext(), InfraredChildCreateActivity::class.java).putExtra("EXTRA_DEVICE", d))
    }

    override fun onActivityResume() {
        // Skipped until onDevice has made the first load, so a resume before any device arrives
        // does nothing.
        if (loaded) load()
    }

    override fun onDevice(device: Device) {
        showHeader(binding.header, device)
        if (!loaded) {
            loaded = true
            load()
        }
    }

    /**
     * State updates never touch the list; only load changes it.
     */
    override fun onDeviceState(state: DeviceStateRecv) {}
}
