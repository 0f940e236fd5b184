/*
 * Runs the screen where devices are joined to a host one by one. The host id and add types come
 * from the intent. The first add type starts a search through the view model. The activity then
 * binds to AlarmService and registers a listener that records, saves and displays each device the
 * host reports. Each shown device gets a card for renaming, area choice, a light test and a
 * home-page switch. Results for those actions come back through view-model flows collected in
 * initData and are written to the text view that was last tapped. Back steps through the devices
 * added so far, newest first.
 */
package com.alnonix.lmiotappv4.ui.device.add

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import result.ApiResult
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes
import com.alnonix.lmiotappv4.databinding.ActivityDeviceAddNormalBinding
import com.alnonix.lmiotappv4.databinding.ViewDeviceNormalAddShowBinding
import com.alnonix.lmiotappv4.extensions.appDeviceType
import com.alnonix.lmiotappv4.extensions.areaName
import com.alnonix.lmiotappv4.extensions.logo
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.mapper.toDbDevice
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.device.add.vm.DeviceNormalAddViewModel
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import toast.showToast

/**
 * Device normal add.
 *
 */
@AndroidEntryPoint(BaseActivity::class)
class DeviceNormalAddActivity : Hilt_DeviceNormalAddActivity() {

    companion object {
        /**
         * Only the entry at this index of the add-types list is used to start the search.
         */
        const val FIRST_INDEX = 0

        /**
         * Start device normal add view.
         *
         * @param context [BaseActivity].
         * @param hostId Host id.
         * @param types [DeviceAddTypes].
         * @param redirectType Redirect type.
         */
        fun start(
            context: BaseActivity,
            hostId: String,
            types: ArrayList<DeviceAddTypes>?,
            redirectType: String?
        ) {
            // The extra keys must match the ones read in initView and initData. A null types list
            // reaches initView as an empty list, and then no search is started.
            val intent = Intent(context, DeviceNormalAddActivity::class.java)
            intent.putExtra("hostId", hostId)
            intent.putExtra("deviceTypes", types)
            intent.putExtra("redirectType", redirectType)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initData and read again in onStop to refresh the host.
     */
    private lateinit var mHostId: String

    // Inflates the layout and sets it as content view
    private val bindingLazy by lazy {
        // The first read of binding, which happens in initView, inflates the layout and sets it as
        // the content view.
        ActivityDeviceAddNormalBinding.inflate(layoutInflater).also { setContentView(it.root) }
    }
    private val binding: ActivityDeviceAddNormalBinding
        get() = bindingLazy
    /**
     * Scoped to this activity's viewModelStore and created on first access, so all the handlers
     * below share one view model.
     */
    private val viewModelLazy = ViewModelLazy(
        DeviceNormalAddViewModel::class,
        {
            viewModelStore
        },
        {
            defaultViewModelProviderFactory
        },
        { defaultViewModelCreationExtras }
    )
    private val viewModel: DeviceNormalAddViewModel
        get() = viewModelLazy.value

    /**
     * Devices reported during this screen, oldest first. The last element is the one whose card is
     * shown, and back removes from the end.
     */
    private val addedDevices: ArrayList<Device> = ArrayList()
    /**
     * Replaced as a whole on each deviceSearchResults emission. The area dialog's selected index
     * is used directly as an index into this list.
     */
    private val areaList: ArrayList<Area> = ArrayList()

    /**
     * The rename and area views last tapped. The result collectors in initData write returned text
     * into them, and they stay null until tapped.
     */
    private var areaTextView: TextView? = null
    private var renameTextView: TextView? = null

    private var alarmBinder: AlarmService.LocalBinder? = null
    /**
     * On connect the binder is cast and the alarm listener added to its list. Disconnect does
     * nothing, so the listener is only removed in onDestroy.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            alarmBinder = service as AlarmService.LocalBinder?
            alarmBinder?.deviceListeners?.add(alarmListener)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    private val alarmListener: AlarmService.LocalBinder.DeviceListener =
        object : AlarmService.LocalBinder.DeviceListener {
            // A device is added and saved only if the list does not already contain an equal
            // Device. The card is redrawn either way: if A is reported twice, the list stays at
            // one entry and A's card is rebuilt.
            override fun onAdd(hostId: String, addDevice: DeviceAdd2HostRecv.AddDevice) {
                val dbDevice = addDevice.toDbDevice(hostId)
                if (!addedDevices.contains(dbDevice)) {
                    addedDevices.add(dbDevice)
                    viewModel.viewModelScope.launch {
                        viewModel.saveAddedDevice(dbDevice)
                    }
                }
                showAddedDeviceView()
            }

            override fun onDelete(hostId: String, removeDevice: DeviceAdd2HostRecv.AddDevice) {}
        }

    /**
     * On initialize view.
     */
    override fun initView() {
        binding.apply {
            setSystemBarSizeMarginAndPadding(toolbar, countTv, statusMarginTop = true)
            setSystemBarSizeMarginAndPadding(root, navPaddingBottom = true)
        }
        // Setup action bar
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        // Read device add types
        val deviceTypes = intent.getParcelableArrayListExtra<DeviceAddTypes>("deviceTypes")
            ?: ArrayList<DeviceAddTypes>()
        // Start device add search
        if (deviceTypes.isNotEmpty()) {
            // Runs in the view model's scope, using the host id extra and the first type's
            // deviceType and zoneId, with empty strings for nulls.
            viewModel.viewModelScope.launch {
                // initData checks the host id (and closes the screen without one); initView runs
                // first, so the id is read here. Only the first add type is used.
                viewModel.initAddTypes(
                    intent.getStringExtra("hostId").orEmpty(), deviceTypes[FIRST_INDEX].deviceType ?: "",
                    deviceTypes[FIRST_INDEX].zoneId ?: ""
                )
            }
        }
    }

    /**
     * Show added device view to [binding.deviceShowLayout].
     */
    @SuppressLint("SetTextI18n")
    private fun showAddedDeviceView() {
        // Stop ripple animation
        binding.rippleView.post { binding.rippleView.stopPulse() }
        // Shows the list size with a unit suffix, for example "3个" for three devices.
        binding.countTv.text = "${addedDevices.size}个"
        // Callers reach this only with a non-empty list: onAdd after adding or finding the device,
        // and onBackPressed after checking the size. The index read below is therefore valid.
        if (addedDevices.size > 0) {
            binding.deviceShowLayout.removeAllViews()
        }
        binding.deviceShowLayout.visibility = View.VISIBLE
        // Inflate view
        val currentDeviceBinding = ViewDeviceNormalAddShowBinding.inflate(layoutInflater)
        // Each call replaces the earlier card, so only the latest device is shown.
        binding.deviceShowLayout.addView(currentDeviceBinding.root)
        // Appropriate last add device prompt
        val lastAddDevice = addedDevices[addedDevices.size - 1]
        // The listeners below capture lastAddDevice, so the card's buttons act on the device it
        // was built for.
        currentDeviceBinding.apply {
            // Appropriate title prompt
            titleTv.text = lastAddDevice.deviceName + "\n" + getString(
                R.string.device_add_normal_local_join_net_success
            )
            // Appropriate device icon
            iconIv.setImageResource(lastAddDevice.logo())
            // Appropriate device name
            renameTv.text = lastAddDevice.deviceName
            // Appropriate device area settings
            areaSettingsTv.text = lastAddDevice.areaName(this@DeviceNormalAddActivity)
            // Appropriate device light test button status
            if (lastAddDevice.appDeviceType().equals("switch", ignoreCase = false)) {
                // Appropriate light test button
                lightTestBtn.visibility = View.VISIBLE
                // Sends the "onoff" command with value "toggle" for this device in the view
                // model's scope.
                lightTestBtn.onClick(1000L) {
                    viewModel.viewModelScope.launch {
                        viewModel.sendDeviceCommand(
                            lastAddDevice,
                            "onoff",
                            "toggle"
                        )
                    }
                }
            } else {
                // INVISIBLE rather than GONE, so the button still takes its space in the layout.
                lightTestBtn.visibility = View.INVISIBLE
            }
            // The dialog is prefilled with the device's current name. The new name is shown only
            // after nameResult emits a success in initData.
            renameTv.onClick(800L) {
                // Obtain trigger view
                renameTextView = it as TextView?
                // Modify device name
                MaterialDialog(this@DeviceNormalAddActivity, ModalDialog)
                    .lifecycleOwner(this@DeviceNormalAddActivity)
                    .title(R.string.scene_list_menu_rename)
                    .simpleInput(
                        hintRes = R.string.device_list_search_hint,
                        prefill = lastAddDevice.deviceName,
                        callback = { _, text ->
                            viewModel.renameDevice(lastAddDevice, text.toString())
                        }
                    )
                    .show()
            }
            // Does nothing until area data has arrived. The dialog items are areaList names in
            // list order, so the chosen index maps back to the same Area.
            areaSettingsTv.onClick(800L) {
                // Checks if area data does not exist
                if (areaList.isEmpty()) return@onClick
                // Obtain trigger view
                areaTextView = it as TextView?
                // Area setting
                MaterialDialog(this@DeviceNormalAddActivity, ModalDialog)
                    .lifecycleOwner(this@DeviceNormalAddActivity)
                    .title(R.string.device_add_normal_local_area_settings_title)
                    .listItems(
                        items = areaList.map { area -> area.name },
                        selection = { _, index, _ ->
                            viewModel.setDeviceArea(lastAddDevice, areaList[index])
                        }
                    )
                    .show()
            }
            // Goes through onBackPressed: it removes the newest device and shows the previous one,
            // or closes the screen when none remain.
            completeBtn.onClick(800L) { onBackPressed() }
            // Passes every change of the switch straight to the view model for this card's device.
            showOnHomePageBtn.setOnCheckedChangeListener { _, isChecked ->
                viewModel.setShowOnHomePage(lastAddDevice, isChecked)
            }
        }
    }

    /**
     * On initialize data.
     */
    override fun initData() {
        // Read host id
        mHostId = intent.getStringExtra("hostId") ?: run {
            // Without a host id the screen closes, and returning here skips the collectors and the
            // service binding.
            showToast(R.string.device_add_host_first)
            finish()
            return
        }
        viewModel.also { vm ->
            vm.queryState.value = mHostId
            lifecycle.coroutineScope.launch {
                // Collection runs while the lifecycle is at least CREATED and is cancelled on
                // destroy. Each of the four flows below follows this pattern.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.deviceSearchResults.collect { result ->
                        areaList.clear()
                        areaList.addAll(result)
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // A failure shows the start-failure toast. A success shows the start toast
                    // only when its status is exactly "SUCCESS", and any other status shows
                    // nothing.
                    vm.addRecvResult.collect { result ->
                        when (result) {
                            is ApiResult.Failure -> {
                                showToast(R.string.device_add_normal_local_search_start_failure)
                            }
                            is ApiResult.Success -> {
                                if ("SUCCESS".equals(result.data.status, ignoreCase = false)) {
                                    showToast(R.string.device_add_normal_local_search_start)
                                }
                            }
                        }
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.nameResult.collect { result ->
                        when (result) {
                            is ApiResult.Failure -> {
                                showToast(R.string.operation_failure)
                            }
                            is ApiResult.Success -> {
                                // Writes the returned name into the rename view last tapped. If
                                // none was tapped, only the toast appears.
                                renameTextView?.text = result.data
                                showToast(R.string.operation_success)
                            }
                        }
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.codeResult.collect { result ->
                        when (result) {
                            is ApiResult.Failure -> {
                                showToast(R.string.operation_failure)
                            }
                            is ApiResult.Success -> {
                                // Writes the returned text into the area view last tapped, then
                                // confirms with a toast.
                                areaTextView?.text = result.data
                                showToast(R.string.operation_success)
                            }
                        }
                    }
                }
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not running. The matching unbindService
        // call is in onDestroy.
        bindService(
            Intent(this, AlarmService::class.java),
            serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * Back pressed.
     */
    override fun onBackPressed() {
        // Removes the newest device, then redraws the card for the new last one, or closes when
        // the list is empty. For example, with two devices the first back shows the first device's
        // card, and the second back closes the screen. Removing a device here does not undo its
        // save.
        if (addedDevices.size > 0) {
            addedDevices.removeAt(addedDevices.size - 1)
        }
        if (addedDevices.size > 0) {
            showAddedDeviceView()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before unbinding, so the binder stops calling onAdd on this
        // destroyed activity.
        alarmBinder?.deviceListeners?.remove(alarmListener)
        unbindService(serviceConnection)
    }

    /**
     * Pause.
     */
    override fun onPause() {
        super.onPause()
        // Posted to the view's queue, like the stop in showAddedDeviceView.
        binding.rippleView.post { binding.rippleView.stopPulse() }
    }

    /**
     * Resume.
     */
    override fun onResume() {
        super.onResume()
        // Restarts the pulse on every resume, even when a device card is already shown.
        binding.rippleView.startPulse()
    }


    /**
     * Stop view.
     */
    override fun onStop() {
        super.onStop()
        viewModel.viewModelScope.launch {
            // Asks the view model to refresh the host with mHostId each time the screen stops.
            viewModel.refreshHost(mHostId)
        }
        binding.rippleView.stopPulse()
    }

}
