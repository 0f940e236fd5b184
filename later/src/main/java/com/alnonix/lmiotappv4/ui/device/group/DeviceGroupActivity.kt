/*
 * Shows the device groups of one gateway, named by the hostId intent extra, and lets the user
 * create groups, add or remove their devices, switch them and delete them. The toolbar menu, each
 * row's popup menu and each row's switch launch suspend calls on DeviceGroupViewModel in its
 * viewModelScope. Results come back through the view model's flows, which initView collects while
 * the activity is at least CREATED. Most result flows show a success or failure toast and then
 * call fetchGroups, whose reply replaces the adapter data and stops the refresh spinner. hostId is
 * lateinit, so initView must assign it before any of these calls read it.
 */
package com.alnonix.lmiotappv4.ui.device.group

import android.view.Menu
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Device
import decoration.ListDividerDecoration
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityDeviceGroupBinding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet
import dagger.hilt.android.AndroidEntryPoint
import grouplist.DeviceGroupAdapter
import toast.showToast
import kotlinx.coroutines.launch
import result.ApiResult

/**
 * Hilt entry point; the annotation names BaseActivity as the class that Hilt_DeviceGroupActivity
 * extends, so initData and initView are BaseActivity hooks.
 */
@AndroidEntryPoint(BaseActivity::class)
class DeviceGroupActivity : Hilt_DeviceGroupActivity() {

    private val binding by viewBinding(ActivityDeviceGroupBinding::inflate)

    /**
     * Built on first use. The first callback gets the row's anchor view, its group and a list of
     * ids that onGroupMenuItem treats as the devices already in that group; the second gets the
     * group and the new switch state.
     */
    private val adapter by unsafeLazy {
        DeviceGroupAdapter({ view, group, ids ->
            // menu
            this@DeviceGroupActivity.showPopupMenu(view, group, ids)
        }, { group, isChecked ->
            // switch
            val state = if (isChecked) "on" else "off"
            val vm = groupViewModel
            val id = hostId
            val groupId = group.id
            val zigbeeMac = group.zigbeeMac
            // A checked switch sends "on" and an unchecked one sends "off", together with the
            // gateway id and the group's id and zigbeeMac.
            vm.viewModelScope.launch {
                vm.setGroupSwitch(id, groupId, zigbeeMac, state)
            }
        })
    }

    val groupViewModel: DeviceGroupViewModel by viewModels()

    /**
     * Taken from the "hostId" extra in initView; it becomes an empty string when the extra is
     * missing.
     */
    lateinit var hostId: String

    /**
     * Every device of the gateway, replaced on each deviceListEventsFlow emission and used as the
     * source for all device pickers; while it is still empty, pickDevices only shows a toast.
     */
    val groupList = arrayListOf<Device>()

    override fun initData() {
        binding.run {
            setSystemBarSizeMarginAndPadding(toolbar, statusMarginTop = true)
            setSystemBarSizeMarginAndPadding(root, navPaddingBottom = true)
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()

            rv.adapter = adapter
            rv.addItemDecoration(ListDividerDecoration(this@DeviceGroupActivity))
            // Pull-to-refresh reloads the groups; the spinner is cleared when groupSaveEventsFlow
            // emits.
            refreshLayout.setOnRefreshListener { fetchGroups() }
        }
    }

    private fun DeviceGroupActivity.showPopupMenu(
        view: View,
        group: GroupGet.Group,
        ids: List<String>
    ) {
        PopupMenu(this, view).run {
            // Items 0 and 1 (add and remove devices) are offered only when zigbeeMac is null or
            // "local"; any other group gets only item 2, delete, and onGroupMenuItem dispatches on
            // these itemIds.
            if (group.zigbeeMac == null || group.zigbeeMac == "local")
                menu.add(/* groupId = */ 0,
                    /* itemId = */ 0,
                    /* order = */ 0,
                    /* title = */ "添加设备")

            if (group.zigbeeMac == null || group.zigbeeMac == "local")
                menu.add(/* groupId = */ 0,
                    /* itemId = */1,
                    /* order = */ 0,
                    /* title = */ "移除设备")

            menu.add(/* groupId = */ 0,
                /* itemId = */2,
                /* order = */ 0,
                /* title = */ "删除组")

            setOnMenuItemClickListener { onGroupMenuItem(it, group, ids) }
            show()
        }
    }

    /**
     * Picks a random id from 0 to 50 as a string and retries while an existing group in
     * adapter.data already uses it; for example, if "17" is taken, it draws again.
     * onOptionsItemSelected allows creation only below 30 groups, so at least 21 of the 51 values
     * are free.
     */
    fun generateGroupId(): String {
        val s = (0..50).random().toString()
        return if (adapter.data.keys.toList().map { it.id }
                .contains(s)) generateGroupId() else s
    }

    /**
     * Copies the view model and hostId into locals, then asks the view model to load the groups;
     * the reply arrives through groupSaveEventsFlow.
     */
    fun fetchGroups() {
        val vm = groupViewModel
        val id = hostId
        vm.viewModelScope.launch {
            vm.fetchGroups(id)
        }
    }

    /**
     * These itemIds, 0 for create and 1 for delete all, belong to the toolbar menu and are
     * separate from the popup menu's 0 to 2.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(/* groupId = */ 0,
            /* itemId = */ 0,
            /* order = */ 0,
            /* title = */ "添加").setShowAsAction()
        menu.add(/* groupId = */ 0,
            /* itemId = */ 1,
            /* order = */ 0,
            /* title = */ "删除").setShowAsAction()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            0 -> {
                // Creation is refused once the adapter holds 30 groups, and a toast is shown
                // instead.
                if (adapter.data.size < 30) {
                    MaterialDialog(this, ModalDialog).show {
                        title(text = "创建组")
                        // After a name is entered, the user picks devices from the full groupList;
                        // the new group id is generated only when the coroutine runs, against the
                        // current adapter data.
                        simpleInput(
                            hint = "请输入组名称",
                            callback = { _, name ->
                                pickDevices("创建组", groupList) { ids ->
                                    groupViewModel.viewModelScope.launch { groupViewModel.addDevices(hostId, generateGroupId(), name.toString(), ids) }
                                }
                            }
                        )
                        positiveButton(R.string.ok)
                        negativeButton(R.string.cancel)
                    }
                } else {
                    this@DeviceGroupActivity.showToast("最多支持创建30个分组")
                }
                true
            }
            1 -> {
                MaterialDialog(this, ModalDialog).show {
                    title(R.string.notice)
                    message(text = "是否删除所有分组?")
                    // Deleting all groups runs only after confirmation, and the result comes back
                    // through deleteEventsFlow.
                    positiveButton(R.string.ok, click = { groupViewModel.viewModelScope.launch { groupViewModel.deleteAllGroups(hostId) } })
                    negativeButton(R.string.cancel)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun initView() {
        // A missing hostId only shows a toast; setup goes on and fetchGroups is still called with
        // the empty id.
        hostId = intent.getStringExtra("hostId") ?: ""
        if (hostId.isEmpty()) {
            this@DeviceGroupActivity.showToast("当前没有网关")
        }

        groupViewModel.let { vm ->
            vm.hostIdFlow.value = hostId
            lifecycleScope.launch {
                // Each collector stays active while the lifecycle is at least CREATED and is
                // cancelled once the activity is destroyed.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.deviceListEventsFlow.collect {
                        groupList.run { clear(); addAll(it) }
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.groupSaveEventsFlow.collect {
                        // The whole list is replaced and redrawn, and then the refresh spinner and
                        // loading dialog are cleared, whatever triggered the reload.
                        adapter.data = it
                        adapter.notifyDataSetChanged()

                        binding.refreshLayout.isRefreshing = false
                        dismissLoadingDialog()
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.removeDevicesEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                        // After a remove result, whether it succeeded or failed, the list is
                        // reloaded so the rows show the gateway's current state.
                        fetchGroups()
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.deleteEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                        fetchGroups()
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.addDevicesEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                        fetchGroups()
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.renameEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                        fetchGroups()
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.dissolveGroupEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                    }
                }
            }
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    vm.dissolveEventsFlow.collect {
                        when (it) {
                            is ApiResult.Success -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_success)
                            }
                            is ApiResult.Failure -> {
                                this@DeviceGroupActivity.showToast(R.string.operation_failure)
                            }
                        }
                        fetchGroups()
                    }
                }
            }
        }

        // First load. The result collectors above were launched just before it, so they are
        // already collecting when its reply arrives.
        fetchGroups()
    }

    private fun onGroupMenuItem(item: MenuItem, group: GroupGet.Group, ids: List<String>): Boolean {
        val vm = groupViewModel
        when (item.itemId) {
            // With groupList holding A, B and C and ids holding [B], adding offers A and C, while
            // removing (item 1) offers only B.
            0 -> pickDevices(item.title.toString(), groupList.filter { it.deviceId !in ids }) {
                vm.viewModelScope.launch { vm.addDevices(hostId, group.id, group.name.orEmpty(), it) }
            }
            1 -> pickDevices(item.title.toString(), groupList.filter { it.deviceId in ids }) {
                vm.viewModelScope.launch { vm.removeDevices(hostId, group.id, it) }
            }
            // Deleting a single group needs no picker and asks for no confirmation.
            2 -> vm.viewModelScope.launch { vm.deleteGroup(hostId, group) }
        }
        return true
    }

    /** The user picks some of [devices]; [done] gets their ids. */
    private fun pickDevices(title: String, devices: List<Device>, done: (List<String>) -> Unit) {
        // When there is nothing to pick, a toast is shown and no dialog opens, so done is never
        // called.
        if (devices.isEmpty()) {
            showToast(R.string.device_group_no_devices)
            return
        }
        MaterialDialog(this, ModalDialog).show {
            title(text = title)
            // The indices point into the devices list passed in, not into groupList. For example,
            // with a filtered list of [A, C], choosing index 1 gives C's deviceId.
            listItemsMultiChoice(items = devices.map { it.deviceName }) { _, indices, _ -> done(indices.map { devices[it].deviceId }) }
            positiveButton(R.string.ok)
            negativeButton(R.string.cancel)
        }
    }
}
