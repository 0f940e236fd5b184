/*
 * Lists the devices of one host with their signal readings. initData takes the host id from the
 * intent, passes it to the view model, then shows each emitted device list in the adapter and
 * saves it for that host. onResume adds a global status listener that updates matching rows in
 * place. initView sets up the toolbar, system-bar insets and the list.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import com.alnonix.lmiotappv4.databinding.ActivityDeviceRssiCheckBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.DeviceRssiCheckViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import decoration.ListDividerDecoration as DeviceItemDecoration
import recycler.DeviceRssiAdapter

@AndroidEntryPoint(BaseActivity::class)
class DeviceRSSICheckActivity :
    Hilt_DeviceRSSICheckActivity() {

    private val binding: ActivityDeviceRssiCheckBinding by viewBinding(ActivityDeviceRssiCheckBinding::inflate)

    private val adapter: DeviceRssiAdapter by unsafeLazy { DeviceRssiAdapter() }

    private val viewModel: DeviceRssiCheckViewModel by viewModels()

    private lateinit var mHostId: String

    override fun initView() {
        setSupportActionBar(binding.toolbar)
        setupActionBar()

        // The app bar gets top padding equal to the status bar height, and the root gets a bottom
        // margin equal to the navigation bar height.
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)

        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        with(binding.recyclerView) {
            adapter = this@DeviceRSSICheckActivity.adapter
            layoutManager = LinearLayoutManager(this@DeviceRSSICheckActivity)
            addItemDecoration(DeviceItemDecoration(this@DeviceRSSICheckActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        // On every state change, the listener scans all adapter rows and updates each row whose
        // deviceId matches. If a device appears more than once, every copy is updated.
        DeviceStatusManager.addGlobalListener(this, null) { deviceId, state ->
            adapter.devices.forEachIndexed { index, device ->
                if (device.deviceId == deviceId) {
                    adapter.updateState(index, state)
                }
            }
        }
    }

    override fun initData() {
        // The !! throws if the activity was started without a hostId extra.
        mHostId = intent.getStringExtra("hostId")!!
        // The host id is set before the collection below starts.
        viewModel.hostIdState.value = mHostId

        lifecycleScope.launch {
            // Collects while the activity is at least CREATED, and stops when it is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.devicesFlow
                    .collect {
                        adapter.submitList(it)
                        // Each emitted list starts its own save in viewModelScope, so a save is
                        // not cancelled when the lifecycle-bound collection stops.
                        viewModel.viewModelScope.launch {
                            viewModel.saveDevices(mHostId, it)
                        }
                    }
            }
        }
    }

}
