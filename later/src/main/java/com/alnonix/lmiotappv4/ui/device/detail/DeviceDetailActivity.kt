/*
 * Shows the details of one device passed in through the launching intent and lets the user rename
 * it, change or clear its area, toggle it on the home page, reboot it or remove it. onCreate reads
 * the device and installs a fragment factory for it. initView starts lifecycle-bound collectors on
 * the view model's flows and requests the device state and binding. initData wires the buttons,
 * fills the info text and places a fragment chosen by device type and subtype into the frame.
 * onResume listens for status pushes to refresh signal strength and the version date; the nested
 * collector classes turn ApiResult flows into toasts, area text or finishing the screen.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.base.BaseActivity.Companion.showConfirmDialog
import com.alnonix.lmiotappv4.databinding.ActivityDeviceDetailBinding
import com.alnonix.lmiotappv4.extensions.appDeviceSubtype
import com.alnonix.lmiotappv4.extensions.appDeviceType
import com.alnonix.lmiotappv4.extensions.areaName
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.logo
import com.alnonix.lmiotappv4.extensions.rssiText
import com.alnonix.lmiotappv4.extensions.rssiValue
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.device.detail.vm.DeviceDetailViewModel
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import dagger.hilt.android.AndroidEntryPoint
import detailfragment.AirCleanerDetailFragment
import detailfragment.AlarmDetailFragment
import detailfragment.AmmeterDetailFragment
import detailfragment.BedDetailFragment
import detailfragment.BindDetailFragment
import detailfragment.CameraDetailFragment
import detailfragment.CurtainDetailFragment
import detailfragment.DetailFragmentFactory
import detailfragment.DoorSensorDetailFragment
import detailfragment.ElectricDetailFragment
import detailfragment.HumanPresenceDetailFragment
import detailfragment.JdGateLockDetailFragment
import detailfragment.LightDetailFragment
import detailfragment.MutualControlDetailFragment
import detailfragment.NbiotGateLockDetailFragment
import detailfragment.SensorDetailFragment
import detailfragment.SwitchDetailFragment
import detailfragment.ZigbeeGateLockDetailFragment
import detailholder.DeviceDetailFragmentHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import oem.OemManager
import result.ApiResult
import toast.showToast
import kotlin.properties.Delegates

/**
 * 说明：设备详情页
 */
@AndroidEntryPoint(BaseActivity::class)
class DeviceDetailActivity : Hilt_DeviceDetailActivity() {

    /**
     * The second argument to viewBinding is true; the views here are reached only through this
     * binding, including from the nested collector classes.
     */
    private val binding: ActivityDeviceDetailBinding by viewBinding(ActivityDeviceDetailBinding::inflate, true)

    private val viewModel: DeviceDetailViewModel by viewModels()

    /**
     * Holds the type-specific fragment chosen in initData; it is created lazily on first use, and
     * initData reads it back when it commits the transaction.
     */
    private val targetHolder by unsafeLazy { DeviceDetailFragmentHolder(this) }

    /**
     * Set from the intent in onCreate before super.onCreate; every later method reads it, and
     * onResume also writes its dateCode.
     */
    private lateinit var device: Device
    /**
     * Latest known name, used to prefill the rename dialog; updated from deviceNameFlow and
     * renameEvent so the dialog never shows a stale name.
     */
    private lateinit var deviceName: String
    /**
     * Local copy of the view model's area list, replaced wholesale on each emission; the area
     * dialog indexes into it, so it must match the item order shown.
     */
    private val areaList: ArrayList<Area> = ArrayList()
    /**
     * Setting this value also sets the checkbox, which fires the checked-change listener; that
     * listener returns early when the new state equals this field, so updates coming from the flow
     * are not sent back to the view model.
     */
    private var mIsShowOnHome: Boolean by Delegates.observable(false) { _, _, newValue ->
        binding.showOnHomePageBtn.isChecked = newValue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without a Device extra the screen finishes at once, but super.onCreate must still run,
        // because Android throws if an activity returns from onCreate without calling it; null is
        // passed so no saved fragments are restored.
        device = intent.getSerializableExtra(EXTRA_DEVICE) as? Device ?: run {
            finish()
            super.onCreate(null)
            return
        }
        // The factory must be set before super.onCreate, because restored fragments are re-created
        // there through the fragment manager's factory and need this device to build them.
        supportFragmentManager.fragmentFactory = DetailFragmentFactory(device)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Stops here when onCreate left early without a device, since reading the lateinit
        // property would throw.
        if (!::device.isInitialized) return
        deviceName = device.deviceName
        // 收集 ViewModel 数据
        viewModel.deviceFlow.value = device
        // Each flow gets its own coroutine; repeatOnLifecycle keeps the collection running while
        // the lifecycle is at least CREATED and cancels it when the activity is destroyed.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.deviceNameFlow.collect { name ->
                    deviceName = name
                    binding.deviceNameTv.text = name
                    binding.deviceNameTv2.text = name
                }
            }
        }
        // Feeds the home-page flag through mIsShowOnHome, which updates the checkbox without
        // calling updateHomePageDevice again.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.showOnHomeFlow.collect {
                    mIsShowOnHome = it
                }
            }
        }
        // The list is cleared and refilled in place instead of being reassigned, so the field
        // keeps the same object.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.areaListFlow.collect {
                    areaList.clear()
                    areaList.addAll(it)
                }
            }
        }
        // The let body runs only when getContentIfNotHandled returns a value, so each removal
        // event closes the screen at most once.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.removeDeviceEvent.collect { event ->
                    event.getContentIfNotHandled()?.let { finish() }
                }
            }
        }
        // Clearing the area text is the only reaction to an area removal; the area list itself is
        // refreshed separately by areaListFlow.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.areaRemovedEvent.collect { event ->
                    event.getContentIfNotHandled()?.let { binding.areaTv.text = "" }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.areaChangedEvent.collect { event ->
                    event.getContentIfNotHandled()?.let { binding.areaTv.text = it }
                }
            }
        }
        // A refresh event rebuilds the info text from the current device fields.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.refreshEvent.collect { event ->
                    event.getContentIfNotHandled()?.let { showDeviceInfo() }
                }
            }
        }
        // Does the same as the deviceNameFlow collector, but for a one-shot rename result.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.renameEvent.collect { event ->
                    event.getContentIfNotHandled()?.let {
                        deviceName = it
                        binding.deviceNameTv.text = it
                        binding.deviceNameTv2.text = it
                    }
                }
            }
        }
        // Both requests use the same four identifiers; their results arrive through the flows
        // collected above, not as return values.
        viewModel.getDeviceState(
            device.hostId,
            device.deviceId,
            device.deviceType,
            device.zoneId
        )
        viewModel.bindDevice(
            device.hostId,
            device.deviceId,
            device.deviceType,
            device.zoneId,
        )
    }

    override fun initData() {
        // Same guard as initView, for the case where onCreate finished without a device.
        if (!::device.isInitialized) return
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        // The toolbar gets top padding for the status bar and the root gets bottom padding for the
        // navigation bar.
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        binding.run {
            deviceIconIv.setImageResource(device.logo())
            deviceNameTv.text = device.deviceName
            deviceNameTv2.text = device.deviceName
            renameBtn.onClick(800) {
                val dialog = MaterialDialog(this@DeviceDetailActivity, ModalDialog)
                dialog.title(R.string.device_detail_rename)
                // The callback passes the entered text to saveDeviceName; a null modelId is sent
                // as an empty string, and the shown name changes only when renameEvent or
                // deviceNameFlow emits.
                dialog.simpleInput(
                    hintRes = R.string.device_list_search_hint,
                    prefill = deviceName
                ) { _, text ->
                    viewModel.saveDeviceName(
                        id = device.deviceId,
                        name = "$text",
                        modelId = device.modelId ?: ""
                    )
                }.negativeButton(R.string.cancel).show()
            }
            // Shows the area the device has when the screen opens; later changes arrive through
            // the area events.
            areaTv.text = device.areaName(this@DeviceDetailActivity)
            areaResetBtn.onClick(800) {
                // With no areas loaded yet, a toast is shown instead of an empty choice dialog.
                if (areaList.isEmpty()) {
                    showToast(R.string.device_area_null)
                } else {
                    val dialog = MaterialDialog(this@DeviceDetailActivity, ModalDialog)
                    dialog.title(R.string.device_detail_set_area)
                    dialog.listItemsSingleChoice(items = areaList.map { it.name }) { _, which, _ ->
                        if (which in areaList.indices) {
                            val area = areaList[which]
                            viewModel.resetDeviceArea(device, area, false)
                        }
                    }
                    dialog.positiveButton(R.string.ok)
                    dialog.negativeButton(R.string.cancel)
                    // The neutral button clears the area by passing null instead of an Area.
                    dialog.neutralButton(R.string.device_detail_remove_from_area) {
                        viewModel.resetDeviceArea(
                            device,
                            null,
                            false
                        )
                    }
                    dialog.show()
                }
            }
            // The guard stops the echo from mIsShowOnHome; only a real user toggle, such as
            // unchecked to checked while the field is false, reaches updateHomePageDevice.
            showOnHomePageBtn.setOnCheckedChangeListener { _, isChecked ->
                if (mIsShowOnHome == isChecked) return@setOnCheckedChangeListener
                mIsShowOnHome = isChecked
                viewModel.updateHomePageDevice(device, isChecked)
            }
            // Tapping the signal area asks for confirmation before sending a reboot.
            rssiLayout.onClick {
                this@DeviceDetailActivity.showConfirmDialog(
                    message = getString(R.string.device_detail_reboot),
                    callback = { viewModel.operationDeviceReboot(device) }
                )
            }
            // A missing modelId is shown as an empty string in either manufacturer line.
            val newModelId = device.modelId ?: ""
            // When the OEM reports a manufacturer, the device's own manufacturerName wins and the
            // OEM value is only the fallback; when the OEM reports none, the second string shows
            // the model alone.
            OemManager.mOEM.manufacturerInfo().manufacturer?.let { manufacturer ->
                manufacturerTv.text =
                    getString(
                        R.string.device_detail_manufacturer,
                        device.manufacturerName ?: manufacturer,
                        newModelId
                    )
            } ?: run {
                manufacturerTv.text =
                    getString(
                        R.string.device_detail_manufacturer_2,
                        newModelId
                    )
            }
            // Removal goes through a confirmation dialog; the screen closes only when
            // removeDeviceEvent emits.
            removeBtn.onClick(800) {
                this@DeviceDetailActivity.showConfirmDialog(
                    message = getString(R.string.device_detail_remove),
                    callback = { viewModel.removeDevice(device) }
                )
            }
        }
        // Fills the info text before any status push arrives, using the fields the intent
        // delivered.
        showDeviceInfo()
        // 按设备类型和子类型选出详情页要加载的 Fragment
        val type = device.appDeviceType()
        val subtype = device.appDeviceSubtype()
        // Every branch sets targetHolder.targetFragment before returning true; false leaves the
        // frame empty. For example, type "switch" with subtype "light" and communicationMode "485"
        // gives MutualControlDetailFragment, while "sensor" with "humanPresence_2" gives no
        // fragment.
        val fragmentFound = when (type) {
            "gateLock" -> when (subtype) {
                "gateLock_nbiot" -> {
                    targetHolder.targetFragment = NbiotGateLockDetailFragment(device)
                    true
                }
                "gateLock_zigbee" -> {
                    targetHolder.targetFragment = ZigbeeGateLockDetailFragment(device)
                    true
                }
                "gateLock_zigbee_jd" -> {
                    targetHolder.targetFragment = JdGateLockDetailFragment(device)
                    true
                }
                else -> false
            }
            "camera" -> if (subtype == "vst_camera") {
                targetHolder.targetFragment = CameraDetailFragment(device)
                true
            } else {
                false
            }
            "sensor" -> when (subtype) {
                "humanPresence" -> {
                    targetHolder.targetFragment = HumanPresenceDetailFragment(device)
                    true
                }
                "humanPresence_2" -> false
                "doorsensor" -> {
                    targetHolder.targetFragment = DoorSensorDetailFragment(device)
                    true
                }
                else -> {
                    targetHolder.targetFragment = SensorDetailFragment(device)
                    true
                }
            }
            "socket" -> if (subtype == "socket_1") {
                targetHolder.targetFragment = ElectricDetailFragment(device)
                true
            } else {
                false
            }
            "switch" -> {
                // Every switch subtype gets a fragment; subtypes not listed fall back to
                // SwitchDetailFragment.
                targetHolder.targetFragment = when (subtype) {
                    "electric", "lightElectric" -> ElectricDetailFragment(device)
                    "" -> if (DeviceTypeUtils.getInstant().supportMutualControl(device.combineType())) {
                        MutualControlDetailFragment(device)
                    } else {
                        SwitchDetailFragment(device)
                    }
                    "light" -> if ("485" == device.communicationMode) {
                        MutualControlDetailFragment(device)
                    } else {
                        LightDetailFragment(device)
                    }
                    "cct", "color", "rgbcw", "light_sensor" ->
                        if (!DeviceTypeUtils.getInstant().supportLight(device.combineType())
                            && !DeviceTypeUtils.getInstant().supportColor(device.combineType())
                        ) {
                            SwitchDetailFragment(device)
                        } else {
                            LightDetailFragment(device)
                        }
                    else -> SwitchDetailFragment(device)
                }
                true
            }
            "ammeter" -> {
                targetHolder.targetFragment = AmmeterDetailFragment(device)
                true
            }
            "acoustoOpticAlarm" -> {
                targetHolder.targetFragment = AlarmDetailFragment(device)
                true
            }
            "sceneSwitch" -> {
                targetHolder.targetFragment = SwitchDetailFragment(device)
                true
            }
            "bed" -> {
                targetHolder.targetFragment = BedDetailFragment(device)
                true
            }
            "powerCtl" -> {
                targetHolder.targetFragment = SwitchDetailFragment(device)
                true
            }
            "thermostat" -> if (!"thermostat_14".equals(subtype, ignoreCase = false)
                && !"thermostat_15".equals(subtype, ignoreCase = false)
                && !"thermostat_16".equals(subtype, ignoreCase = false)
            ) {
                // Thermostats other than subtypes 14, 15 and 16 get the bind fragment only when
                // DeviceTypeUtils reports bind support for the combined type.
                if (DeviceTypeUtils.getInstant().supportBind(device.combineType())) {
                    targetHolder.targetFragment = BindDetailFragment(device)
                    true
                } else {
                    false
                }
            } else {
                // For subtypes 14, 15 and 16 the choice depends on the status cached in
                // DeviceStatusManager: a bind fragment is shown only if a state exists and its
                // switchBind0 is non-null at this moment.
                val recv = DeviceStatusManager.getDeviceState(device.deviceId)
                if (recv != null && recv.switchBind0 != null) {
                    targetHolder.targetFragment = BindDetailFragment(device)
                    true
                } else {
                    false
                }
            }
            "airCleaner" -> {
                targetHolder.targetFragment = AirCleanerDetailFragment(device)
                true
            }
            "curtain" -> {
                targetHolder.targetFragment = CurtainDetailFragment(device)
                true
            }
            else -> false
        }
        // replace swaps whatever fragment is already in frameLayout for the newly chosen one.
        if (fragmentFound) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, targetHolder.targetFragment)
                .commit()
        }
    }

    /**
     * The listener is registered with this activity as its first argument on every resume; each
     * push updates the signal view and may refresh the info text.
     */
    override fun onResume() {
        super.onResume()
        // 设备状态监听
        DeviceStatusManager.addDeviceListener(this, device.deviceId) { _, recv ->
            when {
                "zigbee".equals(device.communicationMode, ignoreCase = false) -> {
                    // zigbee 类型的设备显示 rssi
                    binding.rssiSignalStrengthView.setSignalStrength(recv.rssiValue)
                    // Only zigbee devices show a real signal reading; the comparison is
                    // case-sensitive, so any other mode value, null included, takes the branch
                    // below.
                    binding.rssiTv.text = recv.rssiText(this@DeviceDetailActivity)
                }
                else -> {
                    // Non-zigbee devices show a fixed level of 5 and no signal text.
                    binding.rssiSignalStrengthView.setSignalStrength(5)
                    binding.rssiTv.text = ""
                }
            }
            // An empty or missing dateCode in the push never clears the known one.
            if (recv.dateCode.isNullOrEmpty().not()) {
                // The info text is rebuilt only when the pushed dateCode differs from the stored
                // one, so repeated pushes with the same value cause no redraw.
                if (TextUtils.equals(device.dateCode, recv.dateCode).not()) {
                    device.dateCode = recv.dateCode
                    showDeviceInfo()
                }
            }
        }
    }

    /**
     * Builds a block of label-and-value lines; type, serial and communication mode are always
     * present, while join date and version date appear only when non-empty.
     */
    private fun showDeviceInfo() {
        val info = buildString {
            append(getString(R.string.device_detail_device_type))
            append(DeviceTypeUtils.getInstant().getDeviceTypeName(device.combineType()))
            append("(")
            append(device.deviceType)
            // deviceType and zoneId are appended back to back inside the parentheses with no
            // separator.
            append(device.zoneId)
            append(")")
            append('\n')
            append(getString(R.string.device_detail_device_serial_number))
            append(device.deviceId)
            append('\n')
            // When the device carries no communication mode, the mode is looked up from
            // DeviceTypeUtils by the combined type.
            var deviceCommunicationMode = device.communicationMode
            if (TextUtils.isEmpty(deviceCommunicationMode)) {
                deviceCommunicationMode =
                    DeviceTypeUtils.getInstant()
                        .getAddDeviceType(device.combineType())
            }
            append(getString(R.string.device_detail_device_communication_mode))
            append(deviceCommunicationMode)
            append('\n')
            if (device.createDate.isNullOrEmpty().not()) {
                append(getString(R.string.device_detail_device_join_net_date))
                append(device.createDate)
                append('\n')
            }
            if (device.dateCode.isNullOrEmpty().not()) {
                append(getString(R.string.device_detail_device_version_date))
                append(device.dateCode)
                append('\n')
            }
        }
        binding.deviceDetailTv.text = info
    }

    /**
     * Collects an operation result: a failure shows a toast, and a success shows a toast and
     * closes the screen.
     */
    private class OperationResultCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        /**
         * collect suspends until the flow completes or the calling coroutine is cancelled, so this
         * call does not return while the flow stays open.
         */
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.showToast(R.string.operation_success)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * On success, the returned string becomes the area text before the success toast; a failure
     * leaves the text as it was.
     */
    private class AreaTextCollector(
        private val flow: Flow<ApiResult<String>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.binding.areaTv.text = result.value
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    /**
     * On success, the area text is set to the unset-area string, matching a reset that left the
     * device without an area.
     */
    private class AreaResetCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.binding.areaTv.setText(R.string.area_unset)
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    /**
     * Runs OperationResultCollector inside repeatOnLifecycle, so collection restarts each time the
     * lifecycle reaches the given state and is cancelled when it drops below it.
     */
    private class OperationResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            // repeatOnLifecycle suspends until the lifecycle is destroyed, so invoke does not
            // return before that.
            lifecycle.repeatOnLifecycle(state) {
                OperationResultCollector(flow, activity)()
            }
        }
    }

    /**
     * Like OperationResultCollector but keeps the screen open on success, showing only the result
     * toast.
     */
    private class ToastResultCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    /**
     * Lifecycle-bound wrapper for ToastResultCollector, with the same restart and cancel behaviour
     * as OperationResultCollect.
     */
    private class ToastResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            lifecycle.repeatOnLifecycle(state) {
                ToastResultCollector(flow, activity)()
            }
        }
    }

    /**
     * Lifecycle-bound wrapper that applies AreaTextCollector to a flow of area names.
     */
    private class AreaTextCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<String>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            lifecycle.repeatOnLifecycle(state) {
                AreaTextCollector(flow, activity)()
            }
        }
    }

    /**
     * Lifecycle-bound wrapper for AreaResetCollector, which shows the unset-area text on success.
     */
    private class AreaResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            lifecycle.repeatOnLifecycle(state) {
                AreaResetCollector(flow, activity)()
            }
        }
    }

    companion object {
        /**
         * Key for the Device extra that onCreate reads; the extra must hold a Device or the screen
         * finishes immediately.
         */
        const val EXTRA_DEVICE = "EXTRA_DEVICE"
    }

}
