/*
 * Shows the devices of one host in a pull-to-refresh, searchable and sortable list, and opens
 * control, add and OTA screens from it. initView reads the host id, builds the adapter, seeds the
 * view model with the host and an empty search, and collects the paged list and refresh results.
 * initData then wires the RecyclerView, refresh gesture and search box; it uses mAdapter and
 * mHostId, so initView must run first. Each collected list is stored unsorted and re-ordered by
 * refreshList according to sortMode. While the find dialog is open, status reports from the bound
 * alarm service locate the reporting device's row.
 */
package com.alnonix.lmiotappv4.ui.device.list

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import adapters.DeviceListAdapter
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.databinding.ActivityDeviceListBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.service.AlarmService.LocalBinder as AlarmServiceBinder
import com.alnonix.lmiotappv4.service.AlarmServiceConnection
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import com.alnonix.lmiotappv4.ui.device.ota.DeviceOtaListActivity
import com.alnonix.lmiotappv4.ui.html.DeviceAddActivity
import com.alnonix.lmiotappv4.utils.PinyinSearchHelper
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * Registers itself as a StatusListener on the alarm service binder so device states reach
 * onStatus.
 */
@SuppressLint("NotifyDataSetChanged")
@AndroidEntryPoint(BaseActivity::class)
class DeviceListActivity : Hilt_DeviceListActivity(), AlarmServiceBinder.StatusListener {
    private val mViewBinding: ActivityDeviceListBinding by viewBinding(ActivityDeviceListBinding::inflate)
    private val viewModel: DeviceListViewModel by viewModels()

    /**
     * Comes from the "hostId" extra and is an empty string when the extra is missing.
     */
    private lateinit var mHostId: String
    /**
     * Holds the latest unsorted list from pagedDevices; refreshList reads it, so calling
     * refreshList before the first emission throws.
     */
    private lateinit var mDeviceList: List<Device>
    private lateinit var mAdapter: DeviceListAdapter

    /**
     * Takes the popup item ids 1 to 4; 1 or any other value keeps the list in the order it
     * arrived.
     */
    private var sortMode = 1

    /**
     * onStatus ignores every report unless this is true.
     */
    private var isScanning = false

    private var alarmServiceConnection: AlarmServiceConnection? = null
    private var alarmServiceBinder: AlarmServiceBinder? = null

    /**
     * Builds the dialog on the first .value access and ties it to this activity's lifecycle.
     */
    private val findDialogDelegate = unsafeLazy {
        MaterialDialog(this).apply {
            lifecycleOwner(this@DeviceListActivity)
            title(R.string.device_list_find)
            message(R.string.device_list_find_click)
            negativeButton(R.string.cancel)
            // One shared Runnable, so removeCallbacks in onShow and onDismiss cancels exactly the
            // pending auto-close.
            val autoDismiss = Runnable {
                dismiss()
            }
            onShow {
                isScanning = true
                // close the find dialog automatically after 30 seconds
                mViewBinding.toolbar.removeCallbacks(autoDismiss)
                mViewBinding.toolbar.postDelayed(autoDismiss, 30 * 1000L)
            }
            // Clears the flag and cancels the timer, so a dismissal by Cancel or by a found device
            // leaves no later dismiss queued.
            onDismiss {
                isScanning = false
                mViewBinding.toolbar.removeCallbacks(autoDismiss)
            }
        }
    }

    override fun initData() {
        setSupportActionBar(mViewBinding.toolbar.toolbar)
        setupActionBar()
        mViewBinding.apply {
            setSystemBarSizeMarginAndPadding(toolbar, statusMarginTop = true)
            setSystemBarSizeMarginAndPadding(root, navPaddingBottom = true)

            recyclerView.apply {
                layoutManager = LinearLayoutManager(this@DeviceListActivity)
                addItemDecoration(ListDividerDecoration(this@DeviceListActivity))
                adapter = mAdapter
            }

            // 刷新
            refreshLayout.setOnRefreshListener { viewModel.viewModelScope.launch { viewModel.refreshDevices(mHostId) } }

            // Only onTextChanged acts: each keystroke launches a new search in viewModelScope.
            searchEt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.viewModelScope.launch { viewModel.searchDevices(s.toString()) }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }
    }

    override fun initView() {
        mHostId = intent.getStringExtra("hostId").orEmpty()

        // A tapped row opens the control screen with the device id and its combined type.
        mAdapter = DeviceListAdapter().apply {
            onItemClickListener = { device ->
                startActivity(Intent(this@DeviceListActivity, DeviceControlActivity::class.java).apply {
                    putExtra("EXTRA_DEVICE_ID", device.deviceId)
                    putExtra("EXTRA_DEVICE_COMBINE_TYPE", device.combineType())
                })
            }
        }

        // viewModel
        viewModel.hostIdFlow.value = mHostId
        // An empty query asks the view model for the unfiltered list of the host.
        viewModel.viewModelScope.launch { viewModel.searchDevices("") }
        lifecycle.coroutineScope.launch {
            // Collection runs while the activity is at least CREATED, so lists keep arriving in
            // the background and stop on destroy.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pagedDevices.collect { list ->
                    mViewBinding.refreshLayout.isRefreshing = false
                    mDeviceList = list
                    refreshList()
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.refreshEventsFlow.collect {
                    // Any refresh result stops the spinner; only a failure also shows a toast.
                    if (it is ApiResult.Failure) {
                        showToast(R.string.device_list_get_failure)
                    }
                    mViewBinding.refreshLayout.isRefreshing = false
                }
            }
        }

        // binding
        alarmServiceConnection = AlarmService.AlarmServiceConnector.connect(this, onConnected = { _, binder ->
            alarmServiceBinder = (binder as AlarmServiceBinder?)?.also {
                // The listener is removed again on disconnect and in onDestroy.
                it.statusListeners.add(this)
            }
        }, onDisconnected = {
            alarmServiceBinder?.removeStatusListener(this)
        })

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        // sortedBy is stable, so rows with equal keys keep their arrival order; in mode 3 a null
        // area becomes "", so such devices sort first.
        var list = when (sortMode) {
            // Builds pinyin entries for the devices, sorts them when there are at least two, and
            // maps each back to its Device through data.
            2 -> PinyinSearchHelper.createPinyinList(mDeviceList).apply {
                if (size > 1) {
                    sort()
                }
            }.map {
                it.data as Device
            }
            3 -> mDeviceList.sortedBy { it.secondaryAreaName.orEmpty() }
            4 -> mDeviceList.sortedBy { it.deviceType }
            else -> mDeviceList
        }
        mAdapter.apply {
            // The adapter receives a new sorted list, while mDeviceList stays unsorted so later
            // sort changes start from the original order.
            setItems(list)
        }
    }

    /**
     * listener
     */
    override fun onStatus(deviceStateRecv: DeviceStateRecv) {
        // Reports without an id are dropped.
        if (isScanning) {
            val deviceId = deviceStateRecv.id ?: return
            // lifecycleScope runs on the main thread, which the dialog, the RecyclerView and the
            // toast need.
            lifecycleScope.launch {
                // the device that reported is the one found: the dialog closes and its row shows
                val index = mAdapter.data.indexOfFirst { it.deviceId == deviceId }
                // A report from a device not in the shown, possibly filtered, list leaves the
                // dialog open.
                if (index < 0) return@launch
                findDialogDelegate.value.dismiss()
                mViewBinding.recyclerView.scrollToPosition(index)
                showToast(getString(R.string.device_list_found, mAdapter.data[index].deviceName))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.device_list_menu, menu)
        // Returning true makes the inflated menu visible.
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // release references 释放
        mViewBinding.recyclerView.adapter = null
        // Clears every pending post on the toolbar's handler, including a queued auto-dismiss of
        // the find dialog.
        mViewBinding.toolbar.handler?.removeCallbacksAndMessages(null)
        alarmServiceBinder?.removeStatusListener(this)
        alarmServiceBinder = null
        // Unbinds only if connect returned a connection.
        alarmServiceConnection?.also {
            unbindService(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_device_sort -> {
                // The ids added here are the values refreshList expects in sortMode, e.g. choosing
                // "sort_area" sets 3.
                PopupMenu(this, mViewBinding.toolbar.toolbar, Gravity.BOTTOM or Gravity.END).apply {
                    menu.add(0, 1, 0, getString(R.string.sort_default))
                    menu.add(0, 2, 0, getString(R.string.sort_name))
                    menu.add(0, 3, 0, getString(R.string.sort_area))
                    menu.add(0, 4, 0, getString(R.string.sort_type))
                    setOnMenuItemClickListener {
                        sortMode = it.itemId
                        refreshList()
                        true
                    }
                    show()
                }
                return true
            }
            R.id.menu_device_find -> {
                // Set before show so reports that arrive before the onShow callback are already
                // handled.
                isScanning = true
                findDialogDelegate.value.show()
                return true
            }
            R.id.menu_device_add -> {
                // Device add
                Intent(this, DeviceAddActivity::class.java).apply {
                    putExtra("hostId", mHostId)
                    putExtra("EXTRA_TEST_URL", "")
                    startActivity(this)
                }
                return true
            }
            R.id.menu_device_ota -> {
                // Device Ota
                Intent(this, DeviceOtaListActivity::class.java).apply {
                    // The OTA screen gets the same host id as this list.
                    putExtra("hostId", mHostId)
                    startActivity(this)
                }
                return true
            }
        }
        // Unhandled items, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Rebinds every row so state that changed while paused is drawn.
        super.onResume()
        // 刷新数据
        mAdapter.notifyDataSetChanged()
        // 连接状态刷新监听
        DeviceStatusManager.addGlobalListener(this, null) { deviceId, status ->
            mAdapter.apply {
                // Only the first row with a matching id is updated, with status as the payload for
                // a partial rebind; the labelled return ends the scan there.
                data.forEachIndexed { index, item ->
                    if (item.deviceId == deviceId) {
                        notifyItemChanged(index, status)
                        return@addGlobalListener
                    }
                }
            }
        }


    }

}
