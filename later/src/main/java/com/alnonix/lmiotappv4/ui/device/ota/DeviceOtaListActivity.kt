/*
 * Lists a host's devices that have newer firmware and runs an over-the-air update for the one the
 * user picks. initView asks the view model for the host's devices. A successful device list checks
 * each device's OTA state, binds AlarmService and requests OTA files, which are matched against
 * the device list to fill fileByDevice and the adapter rows. Update progress arrives from both
 * otaStatusResult and AlarmService listener reports. Both feed handleOtaMessage, which drives one
 * reusable progress dialog and the updating flag that gates row taps.
 */
package com.alnonix.lmiotappv4.ui.device.ota

import adapter.DeviceOtaAdapter
import decoration.ListDividerDecoration as DeviceOtaItemDecoration
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityDevicesOtaBinding
import com.alnonix.lmiotappv4.databinding.OtaUpdateDialogBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.http.bean.host.OtaFile
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.device.ota.vm.DeviceOTAViewModel
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@SuppressLint("NotifyDataSetChanged")
@AndroidEntryPoint(BaseActivity::class)
class DeviceOtaListActivity : Hilt_DeviceOtaListActivity() {
    private val binding: ActivityDevicesOtaBinding by viewBinding(ActivityDevicesOtaBinding::inflate)
    private val adapter = DeviceOtaAdapter()
    private val viewModel: DeviceOTAViewModel by viewModels()
    /**
     * Read from the "hostId" intent extra in initView, or empty if absent, and passed to every
     * view model request.
     */
    private var hostId: String = ""
    /**
     * Maps a device to the first OTA file found newer for it; its keys become the adapter rows,
     * and otaSuccess reads the file back from here.
     */
    private val fileByDevice = mutableMapOf<Device, OtaFile>()
    /**
     * Assigned only on a successful device list; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDeviceList: List<Device>
    /**
     * Three states: null until any OTA state is known, true while an update is in progress, false
     * when a new update may start.
     */
    private var updating: Boolean? = null
    /**
     * Progress dialog, created once by showUpdatingDialog and shown again for later progress
     * instead of being rebuilt.
     */
    private var dialog: MaterialDialog? = null
    private var progressBar: ProgressBar? = null
    private var stateText: TextView? = null
    private var alarmBinder: AlarmService.LocalBinder? = null
    private var serviceBound: Boolean = false
    /**
     * The first access inflates the layout and fills progressBar and stateText; until
     * showUpdatingDialog touches it, those stay null and every stateText?.setText call does
     * nothing.
     */
    private val dialogBinding: OtaUpdateDialogBinding by unsafeLazy {
        val binding = OtaUpdateDialogBinding.inflate(layoutInflater)
        progressBar = binding.progressBar
        stateText = binding.updateStateTv
        binding
    }

    override fun initData() {
        setSupportActionBar(binding.toolBar.toolbar)
        setupActionBar()
        binding.toolBar.also {
            setSystemBarSizeMarginAndPadding(it, statusPaddingTop = true)
        }
        binding.recyclerView.also {
            setSystemBarSizeMarginAndPadding(it, navPaddingBottom = true)
        }

        with(binding) {
            recyclerView.layoutManager = LinearLayoutManager(this@DeviceOtaListActivity)
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(DeviceOtaItemDecoration(this@DeviceOtaListActivity))
            // A confirm dialog opens only when updating is false; a row whose device has no entry
            // in fileByDevice does nothing.
            adapter.onItemClick = { _, position ->
                when (updating) {
                    true -> showToast(R.string.device_detail_ota_update)
                    null -> showToast(R.string.device_detail_ota_check_device_ota_state)
                    else -> {
                        val device = adapter.items[position]
                        fileByDevice[device]?.also { file ->
                            MaterialDialog(this@DeviceOtaListActivity).show {
                                title(res = R.string.device_detail_ota)
                                message(text = file.versionDesc + "\n" + file.versionDate)
                                positiveButton(res = R.string.ok) {
                                    OtaConfirmAction(device, file)
                                }
                                negativeButton(res = R.string.cancel)
                            }
                        }
                    }
                }
            }

            // Pulling to refresh requests the host's data again.
            swipeRefreshLayout.setOnRefreshListener {
                // The result comes back through deviceListResult, whose collector stops the
                // refresh spinner on both success and failure.
                viewModel.viewModelScope.launch {
                    viewModel.requestZigbeeMac(hostId)
                }
            }
        }
    }

    /**
     * A null deviceId or imageType on the file is sent as an empty string.
     */
    private fun OtaConfirmAction(device: Device, file: OtaFile) {
        viewModel.requestOta(hostId, file.deviceId ?: "", file.imageType ?: "")
    }

    /**
     * Connecting registers reportListener on the binder's otaListeners and disconnecting removes
     * it; the cast expects the service's in-process LocalBinder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            val binder = service as AlarmService.LocalBinder
            alarmBinder = binder
            binder.otaListeners.add(reportListener)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            alarmBinder?.otaListeners?.remove(reportListener)
        }
    }

    /**
     * Reports are handed to the UI thread before touching views. A missing deviceId or status
     * becomes an empty string and a missing percent becomes -1; an empty status matches no branch
     * in handleOtaMessage.
     */
    private val reportListener = object : AlarmService.LocalBinder.OtaListener {
        override fun onOtaReport(report: DeviceOta.Report) {
            runOnUiThread {
                handleOtaMessage(
                    OTAMessage(report.deviceId.orEmpty(), report.status.orEmpty(), report.percent?.toInt() ?: -1)
                )
            }
        }
    }

    override fun initView() {
        // Read before requestZigbeeMac runs at the end of initView, so the first request carries
        // the real host id.
        hostId = intent.getStringExtra("hostId") ?: ""
        with(viewModel) {
            lifecycleScope.launch {
                // Collecting from CREATED keeps results flowing while the activity is stopped and
                // ends only when it is destroyed.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    otaStatusResult.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                // Polled status has the same fields as service reports, so both go
                                // through one handler; a Failure is ignored.
                                with(it.data) {
                                    handleOtaMessage(
                                        OTAMessage(deviceId.orEmpty(), status.orEmpty(), percent?.toInt() ?: -1)
                                    )
                                }
                            }

                            is ApiResult.Failure -> {
                            }
                        }
                    }
                }
            }

            lifecycleScope.launch {
                 lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    otaFilesResult.collect {
                        when (it) {
                            is ApiResult.Failure -> {
                                binding.otaTipTextView.visible()
                                binding.otaTipTextView.setText(R.string.device_detail_ota_check_failed)
                            }

                            is ApiResult.Success -> {
                                // Each emission rebuilds the map from scratch, so devices updated
                                // since the last check drop out.
                                fileByDevice.clear()
                                it.data.forEach { file ->
                                    for (device in mDeviceList) {
                                        // A match needs the same imageType and deviceId and a
                                        // higher numeric version: file "12" against device "10"
                                        // matches, while a non-numeric version counts as 0. The
                                        // break gives each file at most one device.
                                        if (((file.firmwareVersion.toIntOrNull() ?: 0) > (device.firmwareVersion?.toIntOrNull()
                                                ?: 0)) && (file.imageType == device.imageType) && (device.deviceId == file.deviceId) ) {
                                            fileByDevice[device] = file
                                            break
                                        }
                                    }
                                }
                                // mutableMapOf keeps insertion order, so rows appear in the order
                                // the files matched; an empty list shows the "no update needed"
                                // tip.
                                val list = fileByDevice.keys.toMutableList()
                                if (list.isEmpty()) {
                                    adapter.items = list
                                    adapter.notifyDataSetChanged()
                                    binding.otaTipTextView.visible()
                                    binding.otaTipTextView.setText(R.string.device_detail_ota_not_need_update)
                                } else {
                                    adapter.items = list
                                    adapter.notifyDataSetChanged()
                                    binding.otaTipTextView.gone()
                                }
                            }
                        }
                    }
                }
            }

            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    deviceListResult.collect {
                        when (it) {
                            is ApiResult.Failure -> {
                                binding.otaTipTextView.visible()
                                binding.otaTipTextView.setText(R.string.device_detail_ota_check_failed)
                            }

                            is ApiResult.Success -> {
                                // These jobs run in viewModelScope, so they are not tied to this
                                // collector.
                                viewModelScope.launch {
                                    checkDeviceOta(it.data)
                                }
                                // The flag keeps pull-to-refresh from binding the service again on
                                // every successful reload.
                                if (serviceBound.not()) {
                                    bindService(
                                        Intent(this@DeviceOtaListActivity, AlarmService::class.java),
                                        serviceConnection,
                                        Context.BIND_AUTO_CREATE
                                    )
                                    // Set right after bindService rather than on connect, so
                                    // onDestroy unbinds even if the connection never completed.
                                    serviceBound = true
                                }

                                viewModelScope.launch {
                                    requestOtaFiles(hostId)
                                }

                                mDeviceList = it.data
                            }
                        }
                        binding.swipeRefreshLayout.isRefreshing = false
                    }
                }
            }

            // Initial load; everything else in this method reacts to its result.
            viewModelScope.launch {
                requestZigbeeMac(hostId)
            }
        }
    }

    /**
     * Common shape for polled status and service reports, with -1 standing for a missing percent.
     */
    private data class OTAMessage(
        val deviceId: String,
        val status: String,
        val percent: Int,
    )

    /**
     * Unknown statuses are ignored. Started and updating show progress; failures clear updating
     * and swap the progress dialog for an error dialog; finished and restarting only change the
     * dialog text.
     */
    private fun handleOtaMessage(event: OTAMessage) {
        when (event.status) {
            "otaUpdating" -> showProgress(event)
            "otaNoupdate" -> updating = false
            "otaStarted" -> showProgress(event)
            "otaFailed" -> {
                updating = false
                showErrorDialog(R.string.device_ota_update_failed)
            }
            "otaReTimeout" -> {
                stateText?.setText(R.string.device_detail_ota_update_state_device_restart_timeout)
                updating = false
                showErrorDialog(R.string.device_detail_ota_update_state_device_restart_timeout)
            }
            "otaNoresponse" -> {
                stateText?.setText(R.string.device_ota_update_failed)
                updating = false
                showErrorDialog(R.string.device_ota_update_no_response)
            }
            "md5error" -> {
                stateText?.setText(R.string.device_ota_update_failed)
                updating = false
                showErrorDialog(R.string.device_ota_update_md5_error)
            }
            "otaFinished" -> stateText?.setText(R.string.device_detail_ota_update_state_ota_pack_downloaded)
            "otaRestarting" -> stateText?.setText(R.string.device_detail_ota_update_state_device_restarting)
            "otaSuccess" -> {
                // updating is true during the bookkeeping below and false at the end. The row is
                // found by deviceId, its version and date code are copied from its file and saved
                // through updateDeviceVersion, and then the row is removed. Rows come from
                // fileByDevice keys, so the `!!` lookup expects the file to be there.
                updating = true
                showToast(R.string.device_ota_update_finished)
                dialog?.dismiss()
                val device = adapter.items.find { it.deviceId == event.deviceId }
                if (device != null) {
                    val file = fileByDevice[device]!!
                    device.firmwareVersion = file.firmwareVersion
                    device.dateCode = file.versionDate
                    viewModel.viewModelScope.launch {
                        viewModel.updateDeviceVersion(device)
                    }
                    adapter.items.remove(device)
                    adapter.notifyDataSetChanged()
                }
                updating = false
            }
        }
    }

    private fun showProgress(event: OTAMessage) {
        // Only values below 100 act; 42 sets the text to "42%" and the bar to 42, while 100 or
        // more changes nothing.
        val percent = event.percent
        if (percent < 100) {
            if (updating != true) {
                updating = true
            }
            // The first progress event builds the dialog, titled with the device's name from
            // mDeviceList or empty if none matches; later events re-show it if an error dismissed
            // it.
            if (dialog == null) {
                val device = mDeviceList.find { it.deviceId == event.deviceId }
                showUpdatingDialog(device?.deviceName.orEmpty())
            } else if (dialog?.isShowing == false) {
                dialog?.show()
            }

            stateText?.text = getString(R.string.device_detail_ota_update_state_download_ota_pack, "$percent%")
            progressBar?.progress = percent
        }
    }

    private fun showErrorDialog(@StringRes messageResId: Int) {
        // The progress dialog is only dismissed and not cleared, so a later progress event shows
        // the same dialog again.
        dialog?.dismiss()
        MaterialDialog(this).show {
            title(res = R.string.device_detail_ota)
            message(res = messageResId)
            positiveButton(res = R.string.ok)
        }
    }

    private fun showUpdatingDialog(deviceName: String) {
        // Not cancelable and not dismissed by an outside touch, so only a success or error
        // dismisses it while the update runs.
        dialog = MaterialDialog(this).show {
            title(text = getString(R.string.device_detail_ota_update_with, deviceName))
            // Reading dialogBinding here is what first fills stateText and progressBar if they are
            // still null.
            customView(view = dialogBinding.root, horizontalPadding = true)
            cancelable(false)
            cancelOnTouchOutside(false)
        }
        stateText?.setText(R.string.device_detail_ota_update)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (serviceBound) {
            // The listener is removed before unbinding so the service holds no reference to this
            // activity's listener after it is destroyed.
            alarmBinder?.otaListeners?.remove(reportListener)
            unbindService(serviceConnection)
            serviceBound = false
        }
    }
}
