/*
 * Test screen that keeps a newest-first log of device add, device remove and device status events
 * as JSON text, which the user can pause, clear or share. Add and remove events come from
 * AlarmService through a listener registered once the service bound in onStart connects, and
 * removed in onStop. Status events come from a DeviceStatusManager global listener added in
 * onStart. Every event passes through appendLog. A bottom-sheet settings panel toggles each event
 * type and, through a device list fed by the view model, chooses whose status reports are skipped.
 */
package com.alnonix.lmiotappv4.ui.test

import adapter.DeviceAdapter
import adapter.LogAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.os.IBinder
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.onClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityTestMonitorDateReportBinding
import com.alnonix.lmiotappv4.databinding.ActivityTestMonitorDateReportSettingsBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import json.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.HashSet

@AndroidEntryPoint(BaseActivity::class)
class TestMonitorDateReportActivity : Hilt_TestMonitorDateReportActivity() {

    /**
     * Set when the service connects and not cleared on disconnect; onStop uses it to unregister
     * the listener.
     */
    private var alarmBinder: AlarmService.LocalBinder? = null

    private val settingsBinding by unsafeLazy {
        ActivityTestMonitorDateReportSettingsBinding.inflate(layoutInflater)
    }

    private val settingsDialog by unsafeLazy {
        BottomSheetDialog(this)
    }

    /**
     * Height of the whole display in pixels, taken from the system resources, used to stretch the
     * settings sheet to full screen.
     */
    private val screenHeight by unsafeLazy {
        Resources.getSystem().displayMetrics.heightPixels
    }

    /**
     * Checking a device removes its id from hiddenDeviceIds so its status is logged again;
     * unchecking adds it and hides its reports.
     */
    private val deviceAdapter = DeviceAdapter { id, checked ->
        if (checked) hiddenDeviceIds.remove(id) else hiddenDeviceIds.add(id)
    }

    private val adapter = LogAdapter()

    private val serviceConnection = object : ServiceConnection {
        // If the binder is null, alarmBinder stays null and no listener is registered.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            alarmBinder = (binder as AlarmService.LocalBinder?)?.also {
                it.deviceListeners.add(alarmListener)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {/* no-op */}
    }

    private val alarmListener = object : AlarmService.LocalBinder.DeviceListener {
        override fun onDelete(hostId: String, removeDevice: DeviceAdd2HostRecv.AddDevice) {
            if (notifyOnRemove) {
                appendLog("删除设备 " + removeDevice.toJson())
            }
        }

        override fun onAdd(hostId: String, addDevice: DeviceAdd2HostRecv.AddDevice) {
            if (notifyOnAdd) {
                appendLog("添加设备 " + addDevice.toJson())
            }
        }
    }

    private val mainBinding: ActivityTestMonitorDateReportBinding by viewBinding(
        ActivityTestMonitorDateReportBinding::inflate
    )

    private val viewModel: TestViewModel by viewModels()

    /**
     * All three event types are logged until their settings switch is turned off.
     */
    private var notifyOnAdd = true
    private var notifyOnRemove = true
    private var notifyOnStatus = true

    // Ids of devices whose status reports are not logged
    private val hiddenDeviceIds = HashSet<String>()

    private var paused: Boolean = false

    /**
     * New entries go to index 0, so the newest is on top. While paused they are dropped rather
     * than buffered, and the whole list is redrawn after each insert.
     */
    private fun appendLog(data: String) {
        if (!paused) {
            adapter.logs.add(DEFAULT_INDEX, data)
            adapter.notifyDataSetChanged()
        }
    }


    override fun initView() {
        with(mainBinding) {
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()
            setTitle("监测数据上报")
            recyclerView.addItemDecoration(ListDividerDecoration(this@TestMonitorDateReportActivity))
            recyclerView.adapter = adapter
            shareBtn.onClick(800) {
                // With an empty log nothing is shared and no loading dialog is shown. The dialog
                // is dismissed when shareFileResults emits the file to share.
                adapter.logs.takeIf { it.isNotEmpty() }?.also {
                    showLoadingDialog("")
                    // Runs on the view model's scope with Dispatchers.IO so the file work stays
                    // off the main thread; the list passed is adapter.logs itself, not a copy.
                    viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.shareLogs(it) }
                }
            }
            clearBtn.onClick(800) {
                adapter.setData(emptyList())
            }
            pauseBtn.onClick(800) {
                // Pausing only stops new entries; those already shown stay and can still be shared
                // or cleared.
                if (!paused) {
                    paused = true
                    pauseBtn.text = "开始"
                } else {
                    paused = false
                    pauseBtn.text = "暂停"
                }
            }
            settingBtn.onClick(800) {
                // The content is set on each open, with its root forced to the full screen height
                // and background dimming turned off.
                settingsDialog.setContentView(settingsBinding.root)
                settingsDialog.window?.setDimAmount(0f)
                settingsBinding.root.updateLayoutParams {
                    height = screenHeight
                }

                // 将 BottomSheet 设为展开状态
                val bottomSheet =
                    settingsDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

                // Avoids showing the dialog a second time when the button is pressed while it is
                // already open.
                if (!settingsDialog.isShowing) settingsDialog.show()
            }
        }
        with(settingsBinding) {
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
            backIv.onClick(800) {
                settingsDialog.dismiss()
            }
            // The switches only change flags read when an event arrives, so events missed while a
            // switch was off are not recovered.
            deviceAddSwitch.setOnCheckedChangeListener { _, isChecked ->
                notifyOnAdd = isChecked
            }
            deviceRemoveSwitch.setOnCheckedChangeListener { _, isChecked ->
                notifyOnRemove = isChecked
            }
            deviceStatusSwitch.setOnCheckedChangeListener { _, isChecked ->
                notifyOnStatus = isChecked
            }
            deviceFilterAllBtn.onClick(800) {
                deviceAdapter.apply {
                    allSelected = true
                    if (deviceAdapter.itemCount > 0) deviceAdapter.notifyDataSetChanged()
                    hiddenDeviceIds += devices.map { it.deviceId }
                }
            }
            recyclerView.addItemDecoration(ListDividerDecoration(this@TestMonitorDateReportActivity))
            recyclerView.adapter = deviceAdapter

            // Collecting from CREATED until destroyed keeps the device list updating while the
            // activity is stopped.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    viewModel.deviceResults.collect { results ->
                        deviceAdapter.setData(results)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainBinding.recyclerView.adapter = null
        settingsBinding.recyclerView.adapter = null
    }

    override fun onStart() {
        super.onStart()
        // Binding in onStart and unbinding in onStop limits the connection to the visible period;
        // add and remove events arrive only after onServiceConnected runs.
        bindService(Intent(this, AlarmService::class.java), serviceConnection, BIND_AUTO_CREATE)
        // The id check runs per event, so filter changes made in the settings panel apply to the
        // next status report.
        DeviceStatusManager.addGlobalListener(this, null) { id, deviceStatus ->
            if (notifyOnStatus && id !in hiddenDeviceIds) {
                appendLog("设备状态 " + deviceStatus.toJson())
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener is removed before unbinding so the service stops calling into this
        // activity; if the service never connected, alarmBinder is null and this step is skipped.
        alarmBinder?.deviceListeners?.remove(alarmListener)
        unbindService(serviceConnection)
    }

    override fun initData() {
        intent.getStringExtra("hostId")
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each emitted file goes out as EXTRA_STREAM in a text/plain ACTION_SEND chooser,
                // after which the loading dialog opened by the share button is dismissed.
                viewModel.shareFileResults.collect {
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_STREAM, it)
                        type = "text/plain"
                    }, "分享..."))
                    dismissLoadingDialog()
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
