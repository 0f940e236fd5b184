/*
 * Lets the user put the device passed in the intent into a mutual-control group with other devices
 * on the same host, and shows the groups that exist. Data flows one way: groupsFlow delivers the
 * host's devices, those that support mutual control fill devicesById, loadGroups asks for the
 * groups, and the groupResults handler rebuilds the whole list from devicesById and the group
 * data. The toolbar action submits the selection; with no current group it first asks for a name,
 * and createGroup followed by a successful loadResults saves the devices into the new group. The
 * saveResults, deleteResults and toggleResults handlers hide the loader and on success reload the
 * groups, so the list is rebuilt from the host's answer rather than edited in place.
 */
package com.alnonix.lmiotappv4.ui.device.detail.activity

import adapter.MutualControlAdapter
import decoration.ListDividerDecoration as SpaceItemDecoration
import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityMutualControlBinding
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.detail.vm.MutualControlViewModel
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import dagger.hilt.android.AndroidEntryPoint
import dialog.MutualControlNameCallback
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast
import java.util.UUID

/**
 * Hilt injects this activity; with this annotation form the class extends
 * Hilt_MutualControlActivity, which in turn extends BaseActivity, so lifecycle hooks such as
 * initView and initData come through that chain.
 */
@AndroidEntryPoint(BaseActivity::class)
class MutualControlActivity : Hilt_MutualControlActivity() {

    companion object {
        /**
         * Menu item id for the single toolbar action; onCreateOptionsMenu adds it and
         * onOptionsItemSelected matches on it.
         */
        const val defaultAction = 0
    }

    /**
     * Set in initData from the intent; every view model call reads its hostId, so nothing may run
     * before initData has assigned it.
     */
    private lateinit var mDevice: Device
    private val binding: ActivityMutualControlBinding by viewBinding(ActivityMutualControlBinding::inflate, true)

    private val adapter: MutualControlAdapter by unsafeLazy {
        MutualControlAdapter()
    }

    private val viewModel: MutualControlViewModel by viewModels()
    /**
     * Host devices that support mutual control, keyed by device id; filled from groupsFlow and
     * only added to, never cleared here.
     */
    private val devicesById: HashMap<String, Device> = HashMap()
    /**
     * Adapter rows per group id, plus the "UN_MUTUAL_DEVICES" key for devices in no group; rebuilt
     * on each groupResults success.
     */
    private val groupDevices: HashMap<String, List<MutualControlAdapter.Item>> = HashMap()
    /**
     * Id of the device shown on this screen, copied from mDevice so it can be compared with the
     * group members.
     */
    private var currentDeviceId: String = ""
    /**
     * Empty means the current device is in no group, which makes submitMutualGroup ask for a name
     * instead of saving.
     */
    private var currentGroupId: String = ""
    private var currentGroupName: String = ""

    private fun loadGroups() {
        // Group rows are named from devicesById, so loading groups before any supported device is
        // known would give an empty list; the user gets a toast instead.
        if (devicesById.isEmpty()) {
            // 没有加载到 支持互控设备 列表
            showToast(R.string.device_switch_mutual_control_no_support_device)
            return
        }

        viewModel.loadGroups(mDevice.hostId)
    }

    override fun initView() {
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(this))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Both child clicks show the loader first; the matching result handler hides it and
        // reloads the groups on success.
        adapter.onItemChildClick = { view, position ->
            val item = adapter.items[position]
            when (view.id) {
                // Deletes the whole group the tapped row belongs to, using that row's groupId.
                R.id.delete_textView -> {
                    showLoading("")
                    // 删除组
                    viewModel.deleteGroup(mDevice.hostId, item.groupId!!)
                }
                // Removes only the tapped device from its group; the view model takes a list, here
                // of one id.
                R.id.device_remove_iv -> {
                    showLoading("")

                    // 从组中删除设备
                    viewModel.removeDevices(mDevice.hostId, item.groupId!!, arrayListOf(item.deviceId!!))
                }
            }
        }
    }

    /**
     * actionFlag 1 also adds the current device; the menu passes 0 and the loadResults handler
     * passes 1 once a new group exists.
     */
    private fun submitMutualGroup(actionFlag: Int) {
        val selectedItems = adapter.selectedItems
        // The current device is never in selectedItems, so an empty selection means there is
        // nothing to add and nothing is sent.
        if (selectedItems.isEmpty()) {
            showToast(R.string.device_switch_mutual_control_select_device)
            return
        }

        if (currentGroupId.isEmpty()) {
            // 创建互控组
            MaterialDialog(this, ModalDialog).show {
                title(R.string.device_switch_mutual_control_hint_group_name)
                simpleInput(
                    getString(R.string.device_switch_mutual_control_hint_group_name),
                    callback = MutualControlNameCallback(this@MutualControlActivity))

                positiveButton(text = getString(R.string.ok))
                negativeButton(text = getString(R.string.cancel))
            }
        } else {
            val deviceIds = ArrayList<String>()
            // Example: after a new group is made and A and B are selected, deviceIds becomes
            // [current, A, B]; with an existing group and flag 0 it is just [A, B].
            if (actionFlag == 1) {
                deviceIds.add(currentDeviceId)
            }
            for ((_, item) in selectedItems) {
                deviceIds.add(item.deviceId!!)
            }

            // Always true here, since the selection was checked non-empty above; the loader is
            // shown only when a save is sent.
            if (deviceIds.isNotEmpty()) {
                showLoading("")

                viewModel.saveGroup(mDevice.hostId, currentGroupId, deviceIds)
            }
        }
    }

    /**
     * The name the user gave a new group: the group (its id the app's) is made at the host; its id
     * is the current group's by the time the host answers, so the selected devices and this one go in it.
     */
    fun createGroup(name: String) {
        // A random UUID without its hyphens, 32 hex characters; it is stored before the request so
        // the later submitMutualGroup(1) saves into this id.
        currentGroupId = UUID.randomUUID().toString().replace("-", "")
        viewModel.createGroup(mDevice.hostId, currentGroupId, name)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Single toolbar entry with id defaultAction, always shown as an action rather than in the
        // overflow.
        menu.add(Menu.NONE, defaultAction, 0, getString(R.string.device_switch_mutual_control_cur_device_enable_title))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            defaultAction -> {
                // 从空状态转变为已加入状态
                if (adapter.selectedCount >= 5) {
                    showToast(R.string.device_switch_mutual_control_max_device_count)
                    return true
                }

                submitMutualGroup(0)

                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun initData() {
        // The device arrives as a Serializable extra under "device"; without it the screen cannot
        // work and closes at once.
        val device = intent.getSerializableExtra("device") as Device?
        if (device == null) {
            finish()
            return
        }

        this.mDevice = device
        currentDeviceId = device.deviceId


        // The host id goes into groupTrigger right after mDevice is set; the device and group data
        // then arrive through the flows collected below.
        viewModel.groupTrigger.value = mDevice.hostId

        lifecycleScope.launch {
            // Each collector runs while the activity is at least CREATED and stops when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.groupResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            val data = it.data
                            // Reset before the scan so that, if no group holds the current device,
                            // the screen shows the "not in a group" state.
                            currentGroupId = ""
                            currentGroupName = ""

                            groupDevices.clear()
                            // A copy of devicesById; every device found in a group is removed from
                            // it, so what remains is the list of ungrouped devices.
                            val notGroupDevices = HashMap<String, Device>(devicesById)

                            for (item in data) {
                                val groupDeviceItems = ArrayList<MutualControlAdapter.Item>()
                                val sourceItems = item.deviceList
                                for (sourceItem in sourceItems) {
                                    // Rows start as TITLE and become CHECKED only when their
                                    // device is known; rows whose device is missing from
                                    // devicesById are dropped.
                                    val targetItem = MutualControlAdapter.Item(
                                        deviceId = sourceItem.deviceId,
                                        groupId = sourceItem.groupId,
                                        groupName = sourceItem.groupName,
                                        type = MutualControlAdapter.TITLE
                                        )

                                    // The current device is kept even when it is not in
                                    // devicesById, and the group holding it becomes the current
                                    // group.
                                    if (sourceItem.deviceId == currentDeviceId) {
                                        targetItem.name = mDevice.deviceName + "(当前设备)"
                                        targetItem.type = MutualControlAdapter.CHECKED
                                        currentGroupId = item.id
                                        currentGroupName = item.name

                                        groupDeviceItems.add(targetItem)
                                    } else {
                                        val groupDeviceItem = devicesById[sourceItem.deviceId]
                                        if (groupDeviceItem != null) {
                                            targetItem.name = groupDeviceItem.deviceName
                                            targetItem.type = MutualControlAdapter.CHECKED
                                            notGroupDevices.remove(sourceItem.deviceId)

                                            groupDeviceItems.add(targetItem)
                                        }
                                    }
                                }

                                // Set after the member loop, so the group that set currentGroupId
                                // always has an entry, which the non-null assertion further down
                                // relies on.
                                groupDevices[item.id] = groupDeviceItems
                            }

                            val notGroupDevicesList = ArrayList<MutualControlAdapter.Item>()
                            for ((_, v) in notGroupDevices) {
                                // The current device is left out of the ungrouped list, so it
                                // cannot be selected as a member of its own group.
                                if (v.deviceId != currentDeviceId) {
                                    val item = MutualControlAdapter.Item(
                                        deviceId = v.deviceId,
                                        name = v.deviceName,
                                        type = MutualControlAdapter.IN_DEVICES)
                                    notGroupDevicesList.add(item)
                                }
                            }
                            groupDevices["UN_MUTUAL_DEVICES"] = notGroupDevicesList

                            val mutualControlItems = ArrayList<MutualControlAdapter.Item>()
                            // With no current group only a header row is shown and selectedCount
                            // starts at 1, counting the current device itself.
                            if (currentGroupId.isEmpty()) {
                                val mutualControlItem = MutualControlAdapter
                                    .Item(type = MutualControlAdapter.TITLE)
                                mutualControlItem.groupName = getString(R.string.device_switch_mutual_control_cur_device_disable)
                                mutualControlItem.groupId = ""
                                mutualControlItems.add(mutualControlItem)

                                adapter.selectedCount = 1
                            } else {
                                val mutualControlItem = MutualControlAdapter.Item(type = MutualControlAdapter.TITLE)
                                // Header shows the group name followed by the enabled text; its
                                // members are listed right under it, before the MIDDLE row and the
                                // ungrouped devices.
                                mutualControlItem.groupName = currentGroupName + getString(R.string.device_switch_mutual_control_cur_device_enable)
                                mutualControlItem.groupId = currentGroupId
                                mutualControlItems.add(mutualControlItem)

                                mutualControlItems.addAll(groupDevices[currentGroupId] ?: emptyList())

                                adapter.selectedCount = groupDevices[currentGroupId]!!.size
                            }

                            mutualControlItems.add(MutualControlAdapter.Item(type = MutualControlAdapter.MIDDLE))
                            mutualControlItems.addAll(groupDevices["UN_MUTUAL_DEVICES"]!!)

                            // Other groups come after the ungrouped devices, each under its own
                            // title; HashMap gives them no fixed order, and groups with no known
                            // members are skipped.
                            for ((key, value) in groupDevices) {
                                if (key != "UN_MUTUAL_DEVICES") {
                                    if (key == currentGroupId) {
                                        continue
                                    }

                                    if (value.isEmpty()) {
                                        continue
                                    }

                                    // The title takes its group id and name from the first member
                                    // row, which was copied from the group's own device entry.
                                    val titleItem = MutualControlAdapter.Item(
                                        type = MutualControlAdapter.TITLE,
                                        groupId = value[0].groupId,
                                        groupName = value[0].groupName)
                                    mutualControlItems.add(titleItem)
                                    mutualControlItems.addAll(value)
                                }
                            }

                            // 将所有设备都清除选中状态
                            for (item in adapter.items) {
                                item.checked = false
                            }
                            adapter.selectedItems.clear()
                            // 将最新的设备列表更新到列表显示中
                            adapter.items = mutualControlItems
                            adapter.refresh()
                        }
                    }
                }
            }
        }

        // The only place devicesById is filled; each emission adds the supported devices and then
        // asks for the groups again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.groupsFlow.collect {
                    // 过滤出所有支持互控的设备
                    val devices = it.filter { device ->
                        DeviceTypeUtils.getInstant().supportMutualControl(device.combineType())
                    }
                    // Entries are overwritten by device id, so a device seen twice keeps its
                    // latest data.
                    for (item in devices) {
                        devicesById[item.deviceId] = item
                    }
                    loadGroups()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            // Clears the id createGroup set, so the next submit asks for a name
                            // again instead of saving into a group that does not exist.
                            currentGroupId = ""
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            // Now that currentGroupId is set, this sends the current device
                            // together with the selection to saveGroup.
                            submitMutualGroup(1)
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.deleteResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            showToast(R.string.delete_mutual_group)
                            // 刷新组数据
                            loadGroups()
                        }
                    }

                    // Runs after either outcome, closing the loader shown by the delete click.
                    hideLoading()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.saveResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            showToast(R.string.create_mutual_group)
                            // 刷新组数据
                            loadGroups()
                        }
                    }

                    // Runs after either outcome, closing the loader shown in submitMutualGroup.
                    hideLoading()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.toggleResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            showToast(R.string.delete_device)
                            // Reload uses the cached devicesById; only the group data is fetched
                            // again.
                            loadGroups()
                        }
                    }

                    // Runs after either outcome, closing the loader shown by the remove click.
                    hideLoading()
                }
            }
        }
    }
}
