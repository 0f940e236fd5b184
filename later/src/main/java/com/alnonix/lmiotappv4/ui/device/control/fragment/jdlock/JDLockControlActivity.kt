/*
 * A control screen for one Bluetooth lock, identified by the `hostId` and `deviceId` intent
 * extras. It lists the lock's stored passwords and sends freeze, remove, add, unbind, network
 * join/leave and password-sync commands through `bleJDLockApi`. Each button or row tap records the
 * wanted operation in `pendingAction`, plus the row in `selectedPassword`/`selectedHolder`, and
 * then calls `requestPermissions`. When `onBleReady` runs it dispatches on `pendingAction`. The
 * single `bleCallback` handles results by their tag, updating the adapter and persisting the list
 * through `viewModel.savePasswords`. `pendingAction` is also read again inside some success
 * branches, so it must still hold the original action when the result arrives.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import click.onClick
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityDeviceLockJdControlBinding
import com.alnonix.lmiotappv4.databinding.ItemRvDeviceLockJdPwdBinding
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.device.add.DeviceNormalAddActivity
import com.taltatro.device.ble.jdlock.IBleJdLockCallback
import com.taltatro.device.ble.jdlock.JDLockBleRecv
import com.taltatro.device.ble.jdlock.JDLockBleRecv.Password
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration as PasswordItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listadapter.BaseListAdapter
import msgdialog.SyncDialog
import pwddialog.AddPasswordDialog
import toast.showToast
import utils.AppTypeAdapterFactory as JsonTypeAdapterFactory
import utils.GsonHolder
import java.lang.reflect.Type

/**
 * The Hilt entry point names `JDLockBaseActivity` as the superclass, which
 * `Hilt_JDLockControlActivity` stands in for.
 */
@AndroidEntryPoint(JDLockBaseActivity::class)
class JDLockControlActivity : Hilt_JDLockControlActivity() {
    private val binding by viewBinding(ActivityDeviceLockJdControlBinding::inflate)

    /**
     * A missing extra becomes an empty string rather than null, so every command and storage call
     * below always gets a non-null id.
     */
    private val hostId: String by unsafeLazy { intent.getStringExtra("hostId") ?: "" }
    private val deviceId: String by unsafeLazy { intent.getStringExtra("EXTRA_DEVICE_ID") ?: "" }
    private lateinit var mAdapter: PasswordAdapter

    /**
     * Holds one of the `ACTION_*` codes until the next tap replaces it. `onBleReady` reads it to
     * choose the command, and the `TYPE_REMOVE_PASSWORD_BY_MODE` and `TYPE_NET` result branches
     * read it again to decide what to do.
     */
    private var pendingAction = ACTION_NONE
    /**
     * The row chosen for freeze or remove. The result handlers find it again by identity (`===`)
     * in the adapter data, so the same object must stay in the list.
     */
    private var selectedPassword: Password? = null
    private var selectedHolder: RecyclerView.ViewHolder? = null

    /**
     * True whenever no sync is in progress. It starts true, is set false only by `ACTION_SYNC`,
     * and is set back to true on cancel, on failure, or when the last entry arrives.
     */
    private var syncCancelled = true

    /**
     * Pressing cancel only sets the flag. The next progress update then dismisses the dialog, but
     * already-arriving entries are still appended to the list.
     */
    private val syncDialogLazy by unsafeLazy {
        SyncDialog(this).apply {
            setTitle(R.string.notice)
            setMessage(R.string.device_control_jd_lock_control_sync_pwd)
            setNegativeButton(R.string.cancel) {
                syncCancelled = true
            }
        }
    }
    private val addPasswordDialogLazy: AddPasswordDialog by unsafeLazy {
        // The type string must equal "addAdmin" exactly (case-sensitive) for the new password to
        // be created as a root password. The entered password is read back from `newPassword`
        // after success.
        AddPasswordDialog(this, 0) { passwordType, startTime, endTime, password ->
            val isRoot = "addAdmin".equals(passwordType, false)
            showLoadingDialog()
            bleJDLockApi.bleAddPassword(deviceId, isRoot, startTime, endTime, password, bleCallback)
            addPasswordDialogLazy.dismiss()
        }
    }

    /**
     * Wires the toolbar, the list and the buttons, then fills the adapter from the password JSON
     * stored for this device.
     */
    override fun initData() {
        binding.apply {
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(pwdListRv, navPaddingBottom = true)
            title = "金典门锁-$deviceId"

            pwdListRv.apply {
                addItemDecoration(PasswordItemDecoration(this@JDLockControlActivity))
                // Both row callbacks remember the tapped item and holder before requesting
                // permissions, because `onBleReady` and the success handler work from these fields
                // rather than from the click.
                adapter = PasswordAdapter(
                    onFreezeClick = { item, holder ->
                        selectedPassword = item
                        selectedHolder = holder
                        pendingAction = ACTION_FREEZE
                        requestPermissions()
                    },
                    onRemoveClick = { item, holder ->
                        selectedPassword = item
                        selectedHolder = holder
                        pendingAction = ACTION_REMOVE_PWD
                        requestPermissions()
                    }
                ).also {
                    this@JDLockControlActivity.mAdapter = it
                }
            }

            // Each button only records its action code. The actual Bluetooth command is chosen
            // later, in `onBleReady`.
            addPwdTv.onClick(800L) {
                pendingAction = ACTION_ADD_PWD
                requestPermissions()
            }
            unbindTv.onClick(800L) {
                pendingAction = ACTION_UNBIND
                requestPermissions()
            }
            joinTv.onClick(800L) {
                pendingAction = ACTION_JOIN_NET
                requestPermissions()
            }
            leaveTv.onClick(800L) {
                pendingAction = ACTION_LEAVE_NET
                requestPermissions()
            }

            syncTv.onClick(800L) {
                pendingAction = ACTION_SYNC
                requestPermissions()
            }

            removeRootTv.onClick(800L) {
                pendingAction = ACTION_REMOVE_ROOT
                requestPermissions()
            }

            removeNormalTv.onClick(800L) {
                pendingAction = ACTION_REMOVE_USER
                requestPermissions()
            }

            // 获取设备的密码列表
            val pwdListJson = viewModel.getPasswords(deviceId) ?: ""
            // An empty or missing stored string gives an empty list without touching Gson.
            val passwords: List<Password> = if (pwdListJson.isEmpty()) {
                emptyList()
            } else {
                val pwdTypeToken: Type = object : TypeToken<List<Password?>?>() {}.type
                var parsed: List<Password>? = null
                try {
                    // A shared Gson instance is created on first use with the app's type adapter
                    // factory and cached in `GsonHolder` for later callers.
                    var gson = GsonHolder.gson
                    if (gson == null) {
                        gson = GsonBuilder().registerTypeAdapterFactory(JsonTypeAdapterFactory()).create()
                        GsonHolder.gson = gson
                    }
                    parsed = gson.fromJson<List<Password>>(pwdListJson, pwdTypeToken)
                } catch (e: Exception) {
                    // 解析失败时使用空列表
                }
                // Both a parse exception and a JSON value that deserializes to null end up as an
                // empty list.
                parsed ?: emptyList()
            }
            // `setItems` sorts by `current` before display. For example, entries with current 3,
            // 1, 2 are shown as 1, 2, 3.
            mAdapter.setItems(passwords)
        }
    }

    /**
     * Sends the command for the recorded action. Most branches show a loading dialog that
     * `bleCallback` hides on success or failure.
     */
    override fun onBleReady() {
        when (pendingAction) {
            ACTION_FREEZE -> {
                showLoadingDialog("")
                val password = selectedPassword
                if (password != null) {
                    // A row without a serial cannot be addressed on the lock, so the loading
                    // dialog is hidden and nothing is sent.
                    if (password.serial.isNullOrEmpty()) { hideLoading(); return }
                    // The requested state is the inverse of the current one. A row with `isFreeze`
                    // false asks the lock to freeze it.
                    bleJDLockApi.bleFreezePassword(
                        deviceId,
                        password.serial,
                        !password.isFreeze,
                        bleCallback
                    )
                }
            }

            ACTION_REMOVE_PWD -> {
                showLoadingDialog("")
                val password = selectedPassword
                if (password != null) {
                    if (password.serial.isNullOrEmpty()) { hideLoading(); return }
                    // Mode "01" is sent as a root password and any other mode as a normal one,
                    // matching the labels the adapter shows.
                    val isRoot = TextUtils.equals(password.mode, "01")
                    bleJDLockApi.bleRemovePassword(
                        deviceId,
                        isRoot,
                        password.serial,
                        bleCallback
                    )
                }
            }

            ACTION_ADD_PWD -> {
                // Adding needs user input first. The dialog's confirm callback sends the actual
                // add command.
                if (!addPasswordDialogLazy.isShowing) {
                    addPasswordDialogLazy.show()
                }
            }

            ACTION_UNBIND -> {
                showLoadingDialog("")
                bleJDLockApi.bleUnbind(deviceId, bleCallback)
            }

            ACTION_JOIN_NET -> {
                showLoadingDialog("")
                bleJDLockApi.bleJoinNet(deviceId, bleCallback)
            }

            ACTION_LEAVE_NET -> {
                showLoadingDialog("")
                bleJDLockApi.bleLeaveNet(deviceId, bleCallback)
            }

            ACTION_SYNC -> {
                // The flag must be cleared before `updateSyncProgress`, otherwise that call would
                // dismiss the dialog instead of showing it.
                syncCancelled = false
                updateSyncProgress(-1, -1)
                bleJDLockApi.bleSyncPassword(deviceId, bleCallback)
            }

            ACTION_REMOVE_ROOT -> {
                showLoadingDialog("")
                // `true` selects root-mode removal and `false` normal-mode removal. The success
                // branch filters the local list to match.
                bleJDLockApi.bleRemovePasswordByMode(deviceId, true, bleCallback)
            }

            ACTION_REMOVE_USER -> {
                showLoadingDialog("")
                bleJDLockApi.bleRemovePasswordByMode(deviceId, false, bleCallback)
            }
        }
    }

    /**
     * One callback serves every command. `onSuccess` tells them apart by `tag`, and `onFailure`
     * handles them all the same way.
     */
    private val bleCallback = object : IBleJdLockCallback {
        override fun onFailure(tag: Int, errorCode: Int) {
            hideLoading()
            syncCancelled = true
            if (syncDialogLazy.isShowing) {
                syncDialogLazy.dismiss()
            }
            // For error code -8092 the local list is cleared and saved as empty, and a specific
            // message is shown. Any other code shows the generic Bluetooth failure message.
            if (errorCode == -8092) {
                mAdapter.setItems(emptyList())
                viewModel.savePasswords(deviceId, mAdapter.data)
                showToast(R.string.device_control_jd_lock_control_add_pwd_3)
            } else {
                showToast(R.string.device_control_jd_lock_control_ble_failure)
            }
        }

        // The loading dialog is hidden first, whatever the tag, including tags no branch matches.
        override fun onSuccess(recv: JDLockBleRecv, tag: Int, cmd: Int) {
            hideLoading()
            when (tag) {
                TYPE_FREEZE -> {
                    // Without a remembered holder the result is ignored, so a freeze result that
                    // arrives with no row selected changes nothing.
                    val holder = selectedHolder ?: return
                    showToast(R.string.operation_success)
                    val isFreeze = selectedPassword?.isFreeze ?: false
                    // The state flip is based on `selectedPassword.isFreeze` at result time. For
                    // example, false becomes true, and rebinding then turns the button text to the
                    // unfreeze label.
                    val position = mAdapter.data.indexOfFirst { it === selectedPassword }
                    if (position < 0) return
                    // The position is looked up from the selected entry when the result arrives,
                    // not when the button was tapped. The new state is the inverse of the selected
                    // entry's state.
                    mAdapter.data[position].isFreeze = !isFreeze
                    mAdapter.notifyItemChanged(position)
                    viewModel.savePasswords(deviceId, mAdapter.data)
                }

                TYPE_ADD_PASSWORD -> {
                    showToast(R.string.operation_success)
                    // The dialog's `newPassword` gets the serial the lock returned in `recv.msg`,
                    // or an empty string if that is null. It is then appended at the end without
                    // re-sorting.
                    addPasswordDialogLazy.newPassword?.let {
                        it.serial = recv.msg ?: ""
                        mAdapter.data.add(it)
                        mAdapter.notifyItemInserted(mAdapter.data.size - 1)
                        viewModel.savePasswords(deviceId, mAdapter.data)
                    }
                }

                TYPE_REMOVE_PASSWORD -> {
                    // The row is removed at the selected entry's current position, and the list is
                    // saved after the change.
                    val holder = selectedHolder ?: return
                    showToast(R.string.operation_success)
                    val position = mAdapter.data.indexOfFirst { it === selectedPassword }
                    if (position < 0) return
                    mAdapter.data.removeAt(position)
                    mAdapter.notifyItemRemoved(position)
                    viewModel.savePasswords(deviceId, mAdapter.data)
                }

                TYPE_REMOVE_PASSWORD_BY_MODE -> {
                    showToast(R.string.operation_success)
                    // Keeps the entries of the other mode. After `ACTION_REMOVE_USER` only "01"
                    // rows remain, after `ACTION_REMOVE_ROOT` only "02" rows remain, and any other
                    // pending action keeps every row.
                    val list = mAdapter.data.filter {
                        when (pendingAction) {
                            ACTION_REMOVE_USER -> TextUtils.equals(it.mode, "01")
                            ACTION_REMOVE_ROOT -> TextUtils.equals(it.mode, "02")
                            else -> true
                        }
                    }
                    mAdapter.setItems(list)
                    viewModel.savePasswords(deviceId, list)
                }

                TYPE_UNBIND -> {
                    lifecycleScope.launch {
                        showToast(R.string.operation_success)
                        // The id list is stored as "id," segments. For example, "a,b," with
                        // `deviceId` "a" becomes "b,", so this device no longer needs a password
                        // sync.
                        val ids = viewModel.getNeedSyncPwdDeviceIds().replace("$deviceId,", "")
                        viewModel.saveNeedSyncPwdDeviceIds(ids)
                        mAdapter.setItems(emptyList())
                        viewModel.savePasswords(deviceId, emptyList())
                        // After a 500 ms pause in `lifecycleScope`, the screen returns `RESULT_OK`
                        // and closes.
                        delay(500)
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                TYPE_NET -> {
                    showToast(R.string.operation_success)
                    when (pendingAction) {
                        // A successful join opens the add-device flow for a zigbee type under the
                        // same host. A successful leave only calls `viewModel.leaveNet`.
                        ACTION_JOIN_NET -> {
                            val types = DeviceAddTypes("zigbee", "")
                            DeviceNormalAddActivity.start(
                                this@JDLockControlActivity,
                                hostId,
                                arrayListOf(types),
                                "JDLock"
                            )
                        }

                        ACTION_LEAVE_NET -> {
                            viewModel.leaveNet(deviceId)
                        }
                    }
                }

                TYPE_SYNC_PWD -> {
                    // Entries arrive one at a time, each carrying its 1-based `current` index and
                    // the `total` count. Index 1 starts a fresh list.
                    val password = recv.password
                    val total = password.total
                    val index = password.current
                    if (index == 1) {
                        mAdapter.setItems(ArrayList<Password>())
                    }
                    mAdapter.data.add(password)
                    // Appended in arrival order, bypassing the sort in `setItems`. For total 3 the
                    // list grows 1, 2, 3 and the dialog message shows 3/1, 3/2, 3/3.
                    mAdapter.notifyItemInserted(mAdapter.itemCount - 1)
                    updateSyncProgress(total, index)
                    // Only the final entry (current == total) saves the list and ends the sync. If
                    // that entry never arrives, nothing is saved here.
                    if (total == index) {
                        showToast(R.string.device_control_jd_lock_control_sync_pwd_success)
                        viewModel.savePasswords(deviceId, mAdapter.data)
                        syncCancelled = true
                        getSyncDialog().dismiss()
                    }
                }
            }
        }
    }

    private fun getSyncDialog(): SyncDialog = syncDialogLazy

    /**
     * Called with -1/-1 to show the generic sync message, and with real numbers for progress. Once
     * `syncCancelled` is true, any call just dismisses the dialog.
     */
    private fun updateSyncProgress(total: Int, index: Int) {
        if (syncCancelled) {
            getSyncDialog().dismiss()
            return
        }
        val message = if (index == -1) {
            getString(R.string.device_control_jd_lock_control_sync_pwd)
        } else {
            getString(R.string.device_control_jd_lock_control_sync_pwd_2, total, index)
        }
        getSyncDialog().setMessage(null, message)
        if (!getSyncDialog().isShowing) {
            getSyncDialog().show()
        }
    }

    /**
     * Persists whatever the adapter holds at that moment, including a partially synced list. The
     * adapter is then detached from the RecyclerView.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 保存密码列表数据
        viewModel.savePasswords(deviceId, mAdapter.data)
        binding.pwdListRv.adapter = null
    }

    /**
     * 密码Adapter
     */
    inner class PasswordAdapter(
        val onFreezeClick: (Password, PasswordAdapter.PasswordViewHolder) -> Unit,
        val onRemoveClick: (Password, PasswordAdapter.PasswordViewHolder) -> Unit
    ) : BaseListAdapter<Password>() {
        inner class PasswordViewHolder(val binding: ItemRvDeviceLockJdPwdBinding) :
            RecyclerView.ViewHolder(binding.root)

        /**
         * Every full replacement of the list is sorted ascending by `current`. Single inserts
         * through `data.add` are not sorted.
         */
        override fun setItems(data: List<Password>) {
            super.setItems(data.sortedBy { it.current })
        }

        /**
         * Binds one password row. The label, icon, validity times and freeze text all come from
         * the item itself.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as PasswordViewHolder
            val item = data[position]
            holder.binding.apply {
                nameTv.text = item.serial
                var resId = R.drawable.ic_device_lock_jd_user_client
                idTv.text = item.mode
                // "01" shows the root label and icon, and "02" shows the normal label. Any other
                // mode shows its raw text with the user icon.
                when (item.mode) {
                    "01" -> {
                        idTv.text = idTv.context.getString(R.string.device_control_jd_lock_control_root)
                        resId = R.drawable.ic_device_lock_jd_user_root
                    }

                    "02" -> {
                        idTv.text = idTv.context.getString(R.string.device_control_jd_lock_control_normal)
                    }
                }
                iconIv.setImageResource(resId)
                // Start and end times are shown on two lines, each after its localized prefix.
                timeTv.text = timeTv.context.getString(R.string.device_control_jd_lock_control_time_start) +
                        item.startTime + "\n" +
                        timeTv.context.getString(R.string.device_control_jd_lock_control_time_end) +
                        item.endTime
                freezeBtn.text = if (item.isFreeze) {
                    freezeBtn.context.getString(R.string.device_control_jd_lock_control_unfreeze)
                } else {
                    freezeBtn.context.getString(R.string.device_control_jd_lock_control_freeze)
                }
                // The handlers capture this bind's item, so after a rebind a tap refers to the
                // entry now shown in that row.
                freezeBtn.onClick(800L) { onFreezeClick(item, holder) }
                removeBtn.onClick(800L) { onRemoveClick(item, holder) }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val binding = ItemRvDeviceLockJdPwdBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return PasswordViewHolder(binding)
        }

    }

    /**
     * The `ACTION_*` codes are only stored in `pendingAction`. The `TYPE_*` codes are compared
     * with the `tag` passed to `onSuccess`.
     */
    companion object {
        const val ACTION_NONE = 0
        const val ACTION_ADD_PWD = 1
        const val ACTION_REMOVE_PWD = 2
        const val ACTION_UNBIND = 3
        const val ACTION_FREEZE = 4
        const val ACTION_JOIN_NET = 5
        const val ACTION_LEAVE_NET = 6
        const val ACTION_SYNC = 7
        const val ACTION_REMOVE_ROOT = 8
        const val ACTION_REMOVE_USER = 9

        const val TYPE_UNBIND = 4661
        const val TYPE_ADD_PASSWORD = 4662
        const val TYPE_REMOVE_PASSWORD = 4663
        const val TYPE_REMOVE_PASSWORD_BY_MODE = 4664
        const val TYPE_FREEZE = 4665
        const val TYPE_SYNC_PWD = 4672
        const val TYPE_NET = 4673
    }
}
