/*
 * Lets the user link the device passed in the intent to one other device on the same host, or
 * remove that link. The intent's flag picks which devices the list offers, and whether the request
 * is sent at once or only after the device reports in. The bound device id, shown through the
 * adapter's bindDeviceId, comes from DeviceStatusManager's cache or from a status query. Bind
 * results come from two sources: the view model's request results (flags 1 and 2 only) and pushes
 * from the bound AlarmService. Both sources go through handleBindResult, which updates the list
 * and menu and clears awaitingBind. initData must have set mDevice and mFlag before onResume, the
 * item clicks or the menu use them.
 */
package com.alnonix.lmiotappv4.ui.device.detail.activity

import adapter.DeviceBindAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import decoration.ListDividerDecoration
import com.alnonix.lmiotappv4.databinding.ActivityDeviceBindBinding
import com.alnonix.lmiotappv4.extensions.appDeviceType
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.dateCodeToInt
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.device.detail.vm.DeviceBindViewModel
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast
import kotlin.properties.Delegates

/**
 * 设备绑定
 */
@AndroidEntryPoint(BaseActivity::class)
class DeviceBindActivity : Hilt_DeviceBindActivity() {

    private val binding by viewBinding(ActivityDeviceBindBinding::inflate, true)

    /**
     * Created once and reused for both bind and unbind under flag 4. Its only button clears
     * awaitingBind, so a later device report caught by the onResume listener sends no request.
     */
    private val sensorDialog by unsafeLazy {
        MaterialDialog(this).apply {
            lifecycleOwner(this@DeviceBindActivity)
            title(R.string.notice)
            message(R.string.device_bind_sensor_action)
            positiveButton(R.string.cancel) {
                awaitingBind = false
                it.dismiss()
            }
        }
    }

    /**
     * Read from the "device" extra in initData. Its hostId, deviceId, deviceType and zoneId go
     * with every status, bind and unbind request.
     */
    private lateinit var mDevice: Device

    private val viewModel by viewModels<DeviceBindViewModel>()

    /**
     * Reading this before initData sets it throws. Values 1 to 6 pick the list filter, 1 and 2
     * also set bindFlagMatched, and 4 routes bind and unbind through sensorDialog.
     */
    private var mFlag: Int by Delegates.notNull()

    /**
     * Indexed by the adapter's click position, which matches because the same list is handed to
     * the adapter.
     */
    private lateinit var mDeviceList: List<Device>

    /**
     * True while a flag-4 operation waits for the device to report. The sensor dialog's button
     * clears it, and so does handleBindResult for this device.
     */
    private var awaitingBind = false

    /**
     * Picks what the awaited device report triggers: true sends bindSwitch, false sends
     * unbindDevice.
     */
    private var bindOnConnect = false

    private var deviceName = ""

    /**
     * Set on item click and read back when the request is sent and when flag-1/2 bind results are
     * turned into a DeviceBindRecv.
     */
    private lateinit var mNeedBindDeviceId: String

    /**
     * One shared instance, overwritten for each flag-1/2 request result before it is passed to
     * handleBindResult.
     */
    private val bindRecv = DeviceBindRecv()

    /**
     * Stays null until the service connects, so the listener removal in onDestroy is skipped if it
     * never connected.
     */
    private var alarmBinder: AlarmService.LocalBinder? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Cast to a nullable type, so a null binder leaves alarmBinder null and no listener is
            // added.
            alarmBinder = service as AlarmService.LocalBinder?
            alarmBinder?.offlineBindListeners?.add(bindListener)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Results pushed by AlarmService use the same handler as results built from the view model.
     */
    private val bindListener = object : AlarmService.LocalBinder.OfflineBindListener {
        override fun onOfflineBind(deviceBindRecv: DeviceBindRecv) {
            handleBindResult(this@DeviceBindActivity, deviceBindRecv)
        }
    }

    private lateinit var mAdapter: DeviceBindAdapter

    // 窗帘或485空调绑定时由请求结果直接反馈
    private var bindFlagMatched = false

    override fun initView() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()

        mAdapter = DeviceBindAdapter().apply {
            onItemClick = { _, position ->
                val d = mDeviceList[position]
                mNeedBindDeviceId = d.deviceId
                deviceName = d.deviceName
                if (mFlag == 4) {
                    // Under flag 4 no request is sent yet. The onResume listener sends the bind
                    // once the device reports, after the user acts on the device as the dialog
                    // asks.
                    bindOnConnect = true
                    awaitingBind = true
                    sensorDialog.show()
                } else {
                    val dialog = MaterialDialog(
                        this@DeviceBindActivity,
                        ModalDialog
                    ).apply {
                        lifecycleOwner(this@DeviceBindActivity)
                        title(R.string.notice)
                        message(text = getString(R.string.device_bind_whether_to_bind, deviceName))
                        positiveButton(R.string.ok) {
                            // Sends the id stored in the field when the user confirms, not the
                            // clicked item captured in the lambda.
                            bindSwitch(mNeedBindDeviceId)
                        }
                        negativeButton(R.string.cancel)
                    }
                    dialog.show()
                }
            }
        }

        binding.recyclerView.apply {
            this.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            val decoration = ListDividerDecoration(this@DeviceBindActivity)
            addItemDecoration(decoration)
            adapter = this@DeviceBindActivity.mAdapter
        }
    }

    override fun initData() {
        // The cast has no null check, so a missing extra, or one that is not a Device, throws
        // here.
        mDevice = intent.getSerializableExtra("device") as Device
        // The default 0 reaches the filter's else branch, which leaves the list empty.
        mFlag = intent.getIntExtra("flag", 0)
        // Only for flags 1 and 2 are the view model's request results treated as final. Other
        // flags wait for AlarmService to push the result.
        bindFlagMatched = mFlag == 1 || mFlag == 2

        viewModel.hostIdFlow.value = mDevice.hostId

        lifecycle.coroutineScope.launch {
            // CREATED keeps each collector running from creation until destroy, including while
            // the activity is stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.devicesState.collect { collection ->
                    // 筛选设备列表
                    mDeviceList = collection.filter {
                        // For example, with flag 3 a zigbee device with date code 200827 that
                        // supports mutual control is listed, one with 200826 is not, and mDevice
                        // itself is always excluded.
                        when (mFlag) {
                            1 -> {
                                "curtain" == it.appDeviceType()
                                        && DeviceTypeUtils.getInstant()
                                    .supportProgress(it.combineType())
                            }

                            2 -> {
                                "485AC_1" == DeviceTypeUtils.getInstant().getAppDeviceSubtype(
                                    it.combineType()
                                )
                            }

                            3,
                            4 -> {
                                val dateCode = it.dateCodeToInt()
                                DeviceTypeUtils.getInstant()
                                    .supportMutualControl(it.combineType())
                                        && dateCode >= 200827
                                        && "zigbee" == it.communicationMode
                                        && it.deviceId != mDevice.deviceId
                            }

                            // Flag 6 and flag 5 differ only in the subtype they match,
                            // thermostat_7 and thermostat_6. Both require a date code of at least
                            // 210201.
                            6 -> {
                                val dateCode = it.dateCodeToInt()
                                val appDeviceSubtype = DeviceTypeUtils.getInstant()
                                    .getAppDeviceSubtype(it.combineType())
                                TextUtils.equals(appDeviceSubtype, "thermostat_7")
                                        && dateCode >= 210201
                            }

                            5 -> {
                                val dateCode = it.dateCodeToInt()
                                val appDeviceSubtype = DeviceTypeUtils.getInstant()
                                    .getAppDeviceSubtype(it.combineType())
                                TextUtils.equals(appDeviceSubtype, "thermostat_6")
                                        && dateCode >= 210201
                            }

                            else -> false
                        }
                    }
                    mAdapter.devices = mDeviceList
                    mAdapter.notifyDataSetChanged()
                    // also returns its non-null receiver, so the status query runs only when
                    // nothing is cached. Its answer arrives through deviceStates below. A null
                    // switchBind0 becomes "", which the menu reads as unbound.
                    DeviceStatusManager.getDeviceState(mDevice.deviceId)?.also {
                        mAdapter.bindDeviceId = it.switchBind0 ?: ""
                        mAdapter.notifyDataSetChanged()
                        invalidateOptionsMenu()
                    } ?: run {
                        viewModel.getDeviceStatus(
                            mDevice.hostId,
                            mDevice.deviceId,
                            mDevice.deviceType,
                            mDevice.zoneId
                        )
                    }
                }
            }
        }

        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Null emissions are ignored. Each status updates the bound id shown in the list
                // and rebuilds the menu.
                viewModel.deviceStates.collect { state ->
                    state?.also {
                        mAdapter.bindDeviceId = it.switchBind0 ?: ""
                        mAdapter.notifyDataSetChanged()
                        invalidateOptionsMenu()
                    }
                }
            }
        }

        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A Failure becomes the status "timeout", which handleBindResult reports with a
                // failure toast. A Success becomes "bindsuccess". Any other result type, and any
                // result outside flags 1 and 2, is ignored.
                viewModel.bindResult.collect { result ->
                    if (result is ApiResult.Failure) {
                        if (bindFlagMatched) {
                            bindRecv.apply {
                                deviceId = mDevice.deviceId
                                switchBind0 = mNeedBindDeviceId
                                status = "timeout"
                            }
                            handleBindResult(this@DeviceBindActivity, bindRecv)
                        }
                    } else if (result is ApiResult.Success) {
                        if (bindFlagMatched) {
                            bindRecv.apply {
                                deviceId = mDevice.deviceId
                                switchBind0 = mNeedBindDeviceId
                                status = "bindsuccess"
                            }
                            handleBindResult(this@DeviceBindActivity, bindRecv)
                        }
                    }
                }
            }
        }

        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Same mapping as for bind results, except that switchBind0 is always "" and
                // success maps to "unbindsuccess".
                viewModel.unbindResult.collect { result ->
                    if (result is ApiResult.Failure) {
                        if (bindFlagMatched) {
                            bindRecv.apply {
                                deviceId = mDevice.deviceId
                                switchBind0 = ""
                                status = "timeout"
                            }
                            handleBindResult(this@DeviceBindActivity, bindRecv)
                        }
                    } else if (result is ApiResult.Success) {
                        if (bindFlagMatched) {
                            bindRecv.apply {
                                deviceId = mDevice.deviceId
                                switchBind0 = ""
                                status = "unbindsuccess"
                            }
                            handleBindResult(this@DeviceBindActivity, bindRecv)
                        }
                    }
                }
            }
        }
    }

    /**
     * The unbind item is added only while a bound id is known. Its item id is the string resource
     * id, which onOptionsItemSelected matches.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mAdapter.bindDeviceId.isEmpty()) {
            if (menu.size() != 0) {
                if (menu.getItem(0) != null)
                    menu.removeItem(0)
            }
        } else {
            menu.add(0, R.string.device_bind_unbind, 0, R.string.device_bind_unbind)
                .setShowAsAction()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before unbinding, so the service stops calling into this
        // activity.
        alarmBinder?.offlineBindListeners?.remove(bindListener)
        unbindService(serviceConnection)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.string.device_bind_unbind) {
            // Same deferred path as binding under flag 4, but with bindOnConnect false, so the
            // device report triggers unbindDevice.
            if (mFlag == 4) {
                bindOnConnect = false
                awaitingBind = true
                sensorDialog.show()
            } else {
                val dialog = MaterialDialog(this, ModalDialog).apply {
                    lifecycleOwner(this@DeviceBindActivity)
                    title(R.string.notice)
                    message(text = getString(R.string.device_bind_whether_to_unbind))
                    positiveButton(R.string.ok) {
                        unbindDevice()
                    }
                    negativeButton(R.string.cancel)
                }
                dialog.show()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Any report for mDevice closes the sensor dialog. A request goes out only while
        // awaitingBind is set, and handleBindResult clears that flag once the result arrives.
        DeviceStatusManager.addDeviceListener(this, mDevice.deviceId) { _, _ ->
            if (sensorDialog.isShowing) {
                sensorDialog.dismiss()
            }
            if (awaitingBind) {
                if (bindOnConnect) {
                    bindSwitch(mNeedBindDeviceId)
                } else {
                    unbindDevice()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val bindIntent = Intent(this, AlarmService::class.java)
        // BIND_AUTO_CREATE starts AlarmService if it is not running. The connection is released in
        // onDestroy.
        bindService(
            bindIntent,
            serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * Sends this device's identity together with the id of the device to bind to it.
     */
    private fun bindSwitch(deviceId: String) {
        viewModel.requestBindSwitch(
            mDevice.hostId,
            mDevice.deviceId,
            mDevice.deviceType,
            mDevice.zoneId,
            deviceId
        )
    }

    private fun unbindDevice() {
        viewModel.requestUnbind(
            mDevice.hostId,
            mDevice.deviceId,
            mDevice.deviceType,
            mDevice.zoneId
        )
    }

    companion object {
        /**
         * The "device" and "flag" keys must match those read in initData.
         */
        fun start(
            activity: FragmentActivity,
            device: Device,
            flag: Int
        ) {
            val intent = Intent(activity, DeviceBindActivity::class.java)
                .putExtra("device", device)
                .putExtra("flag", flag)
            activity.startActivity(intent)
        }

        /**
         * Results for other devices are ignored. For this device, bindsuccess shows
         * recv.switchBind0 as bound, unbindsuccess clears it, and any other status, null included,
         * shows a failure toast. In every case awaitingBind is cleared.
         */
        fun handleBindResult(activity: DeviceBindActivity, recv: DeviceBindRecv) {
            // 只处理当前设备的结果
            if (TextUtils.equals(activity.mDevice.deviceId, recv.deviceId)) {
                val bindDeviceId = recv.switchBind0
                when (recv.status ?: "") {
                    "bindsuccess" -> {
                        activity.mAdapter.bindDeviceId = bindDeviceId
                        activity.mAdapter.notifyDataSetChanged()
                        // 刷新MenuItem
                        activity.invalidateOptionsMenu()
                        // Queries the device status again, so the list and menu are refreshed by
                        // whatever the deviceStates collector receives next.
                        activity.queryBindState()

                    }
                    "unbindsuccess" -> {
                        activity.mAdapter.bindDeviceId = ""
                        activity.mAdapter.notifyDataSetChanged()
                        // 刷新MenuItem
                        activity.invalidateOptionsMenu()
                        activity.queryBindState()
                    }
                    else -> {
                        activity.showToast(R.string.operation_failure)
                    }
                }
                activity.awaitingBind = false
            }
        }
    }

    /**
     * 查询设备绑定状态
     */
    private fun queryBindState() {
        // app查询设备状态
        viewModel.getDeviceStatus(
            mDevice.hostId, mDevice.deviceId, mDevice.deviceType, mDevice.zoneId
        )
    }
}
