/*
 * Shows the locks whose serials are kept in preferences as one comma-terminated string, for
 * example "A1,B2,". It reads that string through viewModel.getBoundCondition and turns it into
 * Device rows for the adapter. Long press removes a serial from the string, and a tap opens the
 * control screen. When the add flag is set, the menu action leads to a dialog, then the inherited
 * permission and environment checks, then onBleReady, which starts bleBind. bleCallback appends
 * the bound serial and reloads the list.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.annotation.SuppressLint
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityDeviceLockJdListBinding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Device
import com.taltatro.device.ble.jdlock.IBleJdLockCallback
import com.taltatro.device.ble.jdlock.JDLockBleRecv
import dagger.hilt.android.AndroidEntryPoint
import datastore.PreferencesDataStore
import decoration.ListDividerDecoration
import toast.showToast

/**
 * 京东门锁列表：展示本地保存的已绑定门锁，并可通过 BLE 添加门锁
 */
@AndroidEntryPoint(JDLockBaseActivity::class)
class JDLockListActivity : Hilt_JDLockListActivity() {

    private val binding by viewBinding(ActivityDeviceLockJdListBinding::inflate)

    private val adapter by unsafeLazy { JDLockAdapter() }

    /** 所属主机 ID */
    private val hostId: String by unsafeLazy { intent?.getStringExtra("hostId").orEmpty() }

    /**
     * False when the extra is missing or the intent is null.
     */
    private val isAddDevices: Boolean by unsafeLazy { intent?.getBooleanExtra(EXTRA_IS_ADD_DEVICES, false) == true }

    override fun initView() {
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.recyclerView, navPaddingBottom = true)

        binding.refreshLayout.setOnRefreshListener { loadDevices() }
        binding.recyclerView.addItemDecoration(ListDividerDecoration(this))
        // Passes the row's host and serial, and uses launcher so the list reloads when the control
        // screen returns.
        adapter.onItemClick = { data ->
            val intent = Intent(this, JDLockControlActivity::class.java)
            intent.putExtra("hostId", data.hostId)
            intent.putExtra("EXTRA_DEVICE_ID", data.deviceId)
            launcher.launch(intent)
        }

        adapter.onItemLongClick = { data ->
            MaterialDialog(this, ModalDialog).show {
                title(R.string.notice)
                message(R.string.delete_device)
                positiveButton(R.string.ok) {
                    // Rebuilds the stored string without the pressed serial. For "A1,B2," with B2
                    // pressed, split gives ["A1","B2",""], the filter leaves ["A1"], and the join
                    // gives "A1,". This keeps the trailing-comma format that bleCallback appends
                    // to, and it removes every copy of that serial.
                    val remaining: String = viewModel.getBoundCondition().split(",")
                        .filter { it.isNotEmpty() && it != data.deviceId }
                        .joinToString(separator = "") { "$it," }
                    PreferencesDataStore.put(PreferencesDataStore.JD_LOCK_BOUND_CONDITION, remaining)
                    loadDevices()
                }
                negativeButton(R.string.cancel)
            }
        }

        binding.recyclerView.setAdapter(adapter)
    }

    override fun initData() {
        loadDevices()
    }

    /** 蓝牙已就绪：提示唤醒门锁并开始绑定 */
    override fun onBleReady() {
        // The loading view stays until bleCallback hides it, either in onFailure or on a success
        // with cmd 4660.
        showLoading(getString(R.string.device_control_jd_lock_add_wake_up))
        bleJDLockApi.bleBind(bleCallback)
    }

    /**
     * 从本地保存的门锁序列号生成设备列表并展示。
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadDevices() {
        val hostIdSafe = hostId
        val boundCondition = viewModel.getBoundCondition()
        // A string that is empty or holds only commas gives an empty list.
        val serials = if (boundCondition.isEmpty()) {
            emptyList()
        } else {
            // Each serial becomes one row with fixed type codes and a name made of a prefix plus
            // the serial. "A1,B2," gives two rows.
            boundCondition.split(",").filter { it.isNotEmpty() }.map { serial ->
                val name = "智能门锁${serial}"
                Device(hostIdSafe, serial, name, "000A", "E321V000A02")
            }
        }

        adapter.setItems(serials)
        // Stops the pull-to-refresh spinner when the reload came from a swipe.
        binding.refreshLayout.isRefreshing = false
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add action is offered only when the screen was started with the add flag. Its item
        // id is the string resource id, which onOptionsItemSelected matches.
        if (isAddDevices) {
            menu.add(Menu.NONE, R.string.device_control_jd_lock_add, Menu.NONE, R.string.device_control_jd_lock_add)?.setShowAsAction()
        } else {
            super.onCreateOptionsMenu(menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.recyclerView.setAdapter(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            R.string.device_control_jd_lock_add -> {
                MaterialDialog(this, ModalDialog).show {
                    title(R.string.notice)
                    message(R.string.device_control_jd_lock_add_desc)
                    // Confirming enters the base class flow, which reaches onBleReady only if
                    // every check passes.
                    positiveButton(R.string.ok) { requestPermissions() }
                    negativeButton(R.string.cancel)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** 绑定回调：成功后保存门锁序列号并刷新列表；失败时提示。 */
    private val bleCallback: IBleJdLockCallback = object : IBleJdLockCallback {
        override fun onSuccess(recv: JDLockBleRecv, cmd: Int, status: Int) {
            when (cmd) {
                // Only this command value is handled. For any other cmd the success call does
                // nothing.
                4660 -> {
                    val serialNumber: String = recv.msg
                    val current: String = viewModel.getBoundCondition()
                    // Appends with a trailing comma, so "A1," plus "B2" becomes "A1,B2,". A serial
                    // that is already stored is appended again and shows as a second row.
                    val newBinding: String = current + serialNumber + ","
                    PreferencesDataStore.put(PreferencesDataStore.JD_LOCK_BOUND_CONDITION, newBinding)
                    hideLoading()
                    loadDevices()
                }
            }
        }

        override fun onFailure(status: Int, error: Int) {
            hideLoading()
            // This one error code gets its own message, and every other code shares the second
            // message.
            if (error == -8085) {
                showToast(R.string.device_control_jd_lock_add_failure)
            } else {
                showToast(R.string.device_control_jd_lock_add_failure_2)
            }
        }
    }

    /**
     * Reloads the list for any result, including a cancel, so deletions or changes made on the
     * control screen show up.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { loadDevices() }

    object Launcher {

        /**
         * Starts the list with a plain startActivity, so no result comes back to the caller.
         */
        fun start(activity: FragmentActivity, hostId: String, isAddDevices: Boolean) {
            val intent = Intent(activity, JDLockListActivity::class.java)
            intent.putExtra("hostId", hostId)
            intent.putExtra(EXTRA_IS_ADD_DEVICES, isAddDevices)
            activity.startActivity(intent)
        }
    }

    companion object {
        /**
         * Extra key shared by Launcher.start and the isAddDevices read.
         */
        private const val EXTRA_IS_ADD_DEVICES: String = "EXTRA_IS_ADD_DEVICES"
    }

}
