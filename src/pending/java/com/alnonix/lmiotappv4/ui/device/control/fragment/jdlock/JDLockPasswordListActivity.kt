/*
 * Shows and edits the password list of one lock device, whose id arrives as the "EXTRA_DEVICE_ID"
 * intent extra and is handed to DeviceControlJDLockViewModel. initData starts one collector per
 * view-model flow: passwordState supplies the Device, and the rest carry request results that show
 * toasts, reload the list or patch single adapter rows. The menu, the dialog, pull-to-refresh and
 * adapter callbacks launch view-model requests with the device's hostId, deviceId, deviceType and
 * zoneId, most after showLoading. The result collectors then call hideLoading. Every action reads
 * the shared device field and does nothing while it is still null.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.google.android.gms.internal.mlkit_vision_common.messageOf
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityDeviceLockJdPasswordListBinding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlJDLockViewModel
import com.taltatro.device.ble.jdlock.BleJDLockApi
import com.taltatro.mqtt.sdk.api.LockApi
import adapters.PasswordAdapter
import adapters.ScrollListener
import dagger.hilt.android.AndroidEntryPoint
import dialogs.AddPasswordDialog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import results.ApiResult
import toast.showToast

@AndroidEntryPoint
class JDLockPasswordListActivity : LoadingAnchorActivity() {

    /**
     * Stays null until passwordState first emits, so any tap or refresh before then is silently
     * ignored by the device?.also guards.
     */
    private var device: Device? = null
    /**
     * Created in initViews, and the result collectors reach it through a safe call, so results
     * that arrive before it exists change no rows.
     */
    private var passwordAdapter: PasswordAdapter? = null

    private val binding by viewBinding(ActivityDeviceLockJdPasswordListBinding::inflate)
    /**
     * Built on first use; the callback gets the chosen type, start and end times and the raw
     * password typed by the user.
     */
    private val addPasswordDialog: AddPasswordDialog by unsafeLazy {
        AddPasswordDialog(this, 1) { passwordType, startTime, endTime, password ->
            device?.also { device ->
                showLoading()
                // The password goes through LockApi.lockPasswordXor, and both times use the same
                // BleJDLockApi.DATE_FORMAT_2, before they reach addPassword.
                val encryptedPassword = LockApi.lockPasswordXor(password)
                val dateFormat = BleJDLockApi.DATE_FORMAT_2
                val startTimeString = dateFormat.format(startTime)
                val endTimeString = dateFormat.format(endTime)
                viewModel.apply {
                    viewModelScope.launch {
                        addPassword(
                            device.hostId,
                            device.deviceId,
                            device.deviceType,
                            device.zoneId,
                            encryptedPassword,
                            passwordType,
                            startTimeString,
                            endTimeString
                        )
                    }
                }
                // The dialog closes as soon as the request is launched; the loading indicator
                // stays until a result collector calls hideLoading.
                addPasswordDialog.dismiss()
            }
        }
    }

    private val viewModel by viewModels<DeviceControlJDLockViewModel>()

    /**
     * orEmpty keeps the id non-null when the extra is absent.
     */
    private val deviceIdArg by unsafeLazy {
        intent.getStringExtra("EXTRA_DEVICE_ID").orEmpty()
    }

    // The password list is requested once, when the device is first received
    private var pendingInitialLoad = true

    override fun initData() {
        // Set before any collector is launched.
        viewModel.selectedDeviceId.value = deviceIdArg

        lifecycleScope.launch {
            // With CREATED, collection keeps running while the activity is stopped and is
            // cancelled only once the lifecycle falls below CREATED.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.passwordState.collect { device ->
                    this@JDLockPasswordListActivity.device = device
                    // Later device emissions only refresh the field; without the flag every
                    // emission would request the whole list again.
                    if (pendingInitialLoad) {
                        loadPasswords()
                        pendingInitialLoad = false
                    }
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A success shows the sync toast and reloads the list, and both outcomes hide the
                // loading indicator.
                viewModel.passwordRequestResults.collect { result ->
                    when (result) {
                        is ApiResult.Success -> {
                            showToast(R.string.device_control_jd_lock_control_sync_pwd_success)
                            loadPasswords()
                        }
                        is ApiResult.Failure -> showToast(result.messageOf())
                    }
                    hideLoading()
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.passwordRecvResults.collect { result ->
                    when (result) {
                        is ApiResult.Success -> {
                            // A null config becomes an empty list, which clears the shown rows.
                            passwordAdapter?.submitList(result.value.config.orEmpty())
                        }
                        is ApiResult.Failure -> showToast(result.messageOf())
                    }
                    // Ends the pull-to-refresh spinner on success and failure alike.
                    binding.refreshLayout.isRefreshing = false
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A success carries the affected password id, which findPosition maps to a row.
                viewModel.stringRequestResults.collect { result ->
                    when (result) {
                        is ApiResult.Success -> {
                            showToast(R.string.operation_success)
                            passwordAdapter?.also { adapter ->
                                adapter.findPosition(result.value)?.also { index ->
                                    if (index < adapter.itemCount) {
                                        // Removes the row in place so only that item animates out,
                                        // instead of resubmitting the list.
                                        adapter.items.removeAt(index)
                                        adapter.notifyItemRemoved(index)
                                    }
                                }
                            }
                        }
                        is ApiResult.Failure -> showToast(R.string.operation_failure)
                    }
                    hideLoading()
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.resultRequestReadOnly.collect { result ->
                    passwordAdapter?.also { adapter ->
                        adapter.findPosition(result.id)?.also {
                            // Passing isDisable as the payload lets the adapter rebind that row
                            // partially rather than in full.
                            adapter.notifyItemChanged(it, result.isDisable)
                        }
                    }
                    hideLoading()
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A success reloads the list from the device so the rows show the new status.
                viewModel.statusRequestResults.collect { result ->
                    when (result) {
                        is ApiResult.Success -> loadPasswords()
                        is ApiResult.Failure -> showToast(result.messageOf())
                    }
                    hideLoading()
                }
            }
        }
    }

    override fun initViews() {
        binding.apply {
            setSupportActionBar(toolbar.toolbar)
            initToolbar()
            // The toolbar gets top margin and the list gets bottom margin, so neither sits under
            // the system bars.
            arrayOf<View>(
                toolbar,
            ).setSystemBarSizeMarginAndPadding(
                marginTop = true
            )

            arrayOf<View>(
                recyclerView,
            ).setSystemBarSizeMarginAndPadding(
                marginBottom = true
            )

            // The spinner started here is stopped in the passwordRecvResults collector.
            refreshLayout.setOnRefreshListener {
                loadPasswords()
            }

            // ScrollListener gets the activity as its argument.
            recyclerView.addOnScrollListener(ScrollListener(this@JDLockPasswordListActivity))
            passwordAdapter = PasswordAdapter(
                onToggle = { item ->
                    device?.apply {
                        viewModel.apply {
                            viewModelScope.launch {
                                // Sends the inverse of the current flag; a disabled item
                                // (isDisable true) is sent false.
                                togglePassword(
                                    hostId,
                                    deviceId,
                                    deviceType,
                                    zoneId,
                                    !item.isDisable,
                                    item.id
                                )
                            }
                        }
                        showLoading()
                    }
                },
                onSwitchPermission = { item ->
                    device?.apply {
                        viewModel.apply {
                            viewModelScope.launch {
                                // Sends the item's permission value as it stands, with the item
                                // id.
                                updatePermission(
                                    hostId,
                                    deviceId,
                                    deviceType,
                                    zoneId,
                                    item.permission,
                                    item.id
                                )
                            }
                        }
                        showLoading()
                    }
                }
            ).also {
                recyclerView.adapter = it
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // String resource ids double as menu item ids, so onOptionsItemSelected can match on the
        // same constants.
        menu.add(
            Menu.NONE, R.string.device_control_jd_lock_control_add_pwd,
            Menu.NONE, R.string.device_control_jd_lock_control_add_pwd
        ).apply {
            setShowAsAction()
        }

        menu.add(
            Menu.NONE, R.string.device_control_jd_lock_control_sync,
            Menu.NONE, R.string.device_control_jd_lock_control_sync
        ).apply {
            setShowAsAction()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.string.device_control_jd_lock_control_add_pwd -> {
                // The first selection creates the dialog through the lazy delegate.
                addPasswordDialog.show()
            }
            R.string.device_control_jd_lock_control_sync -> {
                // Sync needs the device; before it arrives the item is consumed and nothing
                // happens.
                device?.also { device ->
                    showLoading()
                    viewModel.apply {
                        viewModelScope.launch {
                            // Shares passwordRequestResults handling with the add request; its
                            // success reloads the list.
                            syncPasswords(
                                device.hostId,
                                device.deviceId,
                                device.deviceType,
                                device.zoneId
                            )
                        }
                    }
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items report the selection as consumed.
        return true
    }

    /**
     * Called after the first device emission, on refresh and after successful requests; the list
     * arrives later through passwordRecvResults.
     */
    private fun loadPasswords() {
        device?.also { device ->
            viewModel.apply {
                viewModelScope.launch {
                    requestPasswordList(
                        device.hostId,
                        device.deviceId,
                        device.deviceType,
                        device.zoneId
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter after super.onDestroy so the RecyclerView no longer holds it.
        binding.recyclerView.adapter = null
    }

}
