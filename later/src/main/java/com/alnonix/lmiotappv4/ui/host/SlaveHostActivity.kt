/*
 * Lists the slave hosts of one master host and lets the user add, remove or sync them, in one of
 * two ways chosen by the mode extra. With mode 125 it loads the slaves already attached and offers
 * removal; with any other mode it starts a search and offers to add what is found. Search replies
 * come in through a listener on the bound HostReportService. Row taps call the view model, and the
 * result flows collected in initData write their outcome back into the shared slaves list, which
 * is then resubmitted to the adapter. onDestroy detaches the listener before it unbinds the
 * service.
 */
package com.alnonix.lmiotappv4.ui.host

import adapter.SlaveAdapter
import decoration.ListDividerDecoration
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivitySlaveHostBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.service.HostReportService
import com.alnonix.lmiotappv4.ui.host.vm.SlaveHostViewModel
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class SlaveHostActivity : Hilt_SlaveHostActivity() {

    private val binding: ActivitySlaveHostBinding by viewBinding(ActivitySlaveHostBinding::inflate)

    private val viewModel: SlaveHostViewModel by viewModels()

    /**
     * Read lazily on first use, which happens in initView or a row tap. A missing or non-String
     * extra throws IllegalStateException.
     */
    private val hostId: String by lazy {
        intent.extras?.get("hostId") as? String ?: error("No intent value for key \"hostId\"")
    }
    /**
     * Falls back to 123 when the extra is absent or not an Int. Only 125 is ever tested, so every
     * other value takes the search path.
     */
    private val mode: Int by lazy {
        intent.extras?.get("EXTRA_MODE") as? Int ?: 123
    }

    /**
     * Falls back to 1. The settings click acts only on 1 and 2; any other value does nothing.
     */
    private val flag: Int by lazy {
        intent.extras?.get("EXTRA_FLAG") as? Int ?: 1
    }

    /**
     * The one list shared by the search listener and all result collectors, matched by slaveId.
     * Each change is followed by adapter.resubmitList so the rows stay in step.
     */
    private val slaves = ArrayList<HostSlave>()

    /**
     * Set only in onServiceConnected, which is why onDestroy checks isInitialized first.
     */
    private lateinit var mBinder: HostReportService.HostReportBinder
    private val adapter: SlaveAdapter by unsafeLazy {
        // The adapter gets row type 2 in list mode (125) and 1 in search mode.
        val type = if (mode == 125) 2 else 1
        SlaveAdapter(type, onInvokeSlave = { slave ->
            if (mode == 125) {
                // Ask before removing the slave host from the master
                MaterialDialog(this).show {
                    title(R.string.notice)
                    message(R.string.host_detail_slave_host_settings_list_remove_message)
                    positiveButton(R.string.ok) {
                        // The loading dialog is closed by the removeSlaveResult collector, on
                        // success or failure alike.
                        showLoading()
                        viewModel.viewModelScope.launch {
                            viewModel.removeSlave(hostId, slave)
                        }
                    }
                    negativeButton(R.string.cancel)
                }
            } else {
                // A tap in search mode first makes the same false search call that onStop makes,
                // then asks to add the slave. The addSlaveResult collector dismisses the loading
                // dialog.
                showLoading()
                viewModel.searchChildHost(hostId, false)
                viewModel.viewModelScope.launch {
                    viewModel.addSlave(hostId, slave)
                }
            }
        }, onSettingsClick = { view, slave ->
            when (flag) {
                1 -> {
                    // Flag 1 syncs "device" and "all" with no slave id, so which row was tapped
                    // does not matter.
                    viewModel.syncChildHost(hostId, "device", "all")
                }
                2 -> {
                    // The item ids 0 to 3 index the list in the listener, so id order must match
                    // list order. For example, item 2 syncs "scene" for the tapped slave's
                    // slaveId.
                    val popup = PopupMenu(this, view)
                    popup.menu.add(0, 0, 0, "设备")
                    popup.menu.add(0, 1, 0, "设备组")
                    popup.menu.add(0, 2, 0, "情景")
                    popup.menu.add(0, 3, 0, "以上全部")
                    popup.setOnMenuItemClickListener { item ->
                        viewModel.syncChildHost(hostId, listOf("device", "group", "scene", "all")[item.itemId], slave.slaveId)
                        true
                    }
                    popup.show()
                }
            }
        })
    }
    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            // The cast expects HostReportService to hand back a HostReportBinder. The listener is
            // added only here, so replies that arrive before the connection are not seen.
            mBinder = service as HostReportService.HostReportBinder
            mBinder.addHostSlaveListeners(hostSlaveListener)
        }
    }
    private val hostSlaveListener = object : HostReportService.HostReportBinder.HostSlaveListener {
        // Copies the search reply into a new HostSlave, with masterId taken from recv.hostId. It
        // is added only when no entry has that slaveId, so two replies for slave X still give one
        // row.
        override fun onChildHostSearched(recv: HostSlaveSearch.Recv) {
            val slave = HostSlave()
            slave.slaveId = recv.slaveId
            slave.slaveIp = recv.slaveIp
            slave.slaveName = recv.slaveName
            slave.slaveZigbeeMac = recv.slaveZigbeeMac
            slave.masterId = recv.hostId

            val index = slaves.indexOfFirst {
                it.slaveId == slave.slaveId
            }
            if (index == -1) {
                slaves.add(slave)
                adapter.resubmitList(slaves)
            }
        }

        // Sync replies are received but ignored; sync feedback comes from syncChildResult instead.
        override fun onChildHostSynced(recv: HostSlaveSync.Recv) {
        }

    }

    override fun initView() {
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        // The toolbar gets top padding for the status bar, and the root gets bottom padding for
        // the navigation bar.
        setSystemBarSizeMarginAndPadding(
            binding.toolbar,
            statusPaddingTop = true,
        )
        setSystemBarSizeMarginAndPadding(
            binding.root,
            navPaddingBottom = true
        )
        binding.rv.adapter = adapter
        binding.rv.addItemDecoration(ListDividerDecoration(this))

        // List mode loads the attached slaves. Search mode passes true to start a search, whose
        // confirmation toast is shown by the searchChildResult collector.
        if (mode == 125) {
            setTitle(R.string.host_detail_slave_host_list)
            viewModel.viewModelScope.launch {
                viewModel.loadSlaveList(hostId)
            }
        } else {
            setTitle(R.string.host_detail_slave_host_search)
            viewModel.searchChildHost(hostId, true)
        }
    }

    override fun onDestroy() {
        // Clears the adapter, then removes the listener while the binder is still valid, then
        // unbinds, all before super.onDestroy.
        binding.rv.adapter = null
        if (::mBinder.isInitialized) {
            mBinder.removeHostSlaveListeners(hostSlaveListener)
        }
        unbindService(serviceConnection)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // The search is ended each time the screen stops. It is not restarted on return, because
        // only initView starts one.
        viewModel.searchChildHost(hostId, false)
    }

    override fun initData() {
        bindService(
            Intent(
                this, HostReportService::class.java
            ), serviceConnection, BIND_AUTO_CREATE
        )
        // Each collector runs while the activity is at least CREATED, so results are still handled
        // in the background until it is destroyed.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.searchChildResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            // A toast is shown only for a true value. The false call made by taps
                            // and onStop succeeds silently.
                            if (it.value) {
                                showToast(R.string.host_detail_slave_host_settings_searching)
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.slaveListResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            val value = it.value
                            // The list is cleared before it is filled. An empty config shows the
                            // "none" toast instead of a resubmit. A null config counts as not
                            // empty and adds nothing.
                            slaves.clear()
                            if (value.config?.isEmpty() == true) {
                                showToast(R.string.host_detail_slave_host_settings_list_none)
                            } else {
                                slaves.addAll(value.config ?: emptyList())
                                adapter.resubmitList(slaves)
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.addSlaveResult.collect { res ->
                    when (res) {
                        is ApiResult.Failure -> {
                            showToast(res.errorMessage())
                        }
                        is ApiResult.Success -> {
                            val success = res.value
                            // An added slave leaves the search list. RESULT_OK tells the caller
                            // that the master's slaves changed.
                            val index = slaves.indexOfFirst {
                                it.slaveId == success.slaveId
                            }
                            if (index != -1) {
                                slaves.removeAt(index)
                                adapter.resubmitList(slaves)
                            }
                            showToast(R.string.host_detail_slave_host_settings_search_add_success)
                            setResult(Activity.RESULT_OK)
                        }
                        else -> Unit
                    }
                    // Runs after every emission, including ones that are neither Failure nor
                    // Success.
                    dismissLoadingDialog()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.removeSlaveResult.collect { res ->
                    when (res) {
                        is ApiResult.Failure -> {
                            showToast(res.errorMessage())
                        }
                        is ApiResult.Success -> {
                            val removed = res.value
                            // Mirrors the add path: the removed slave's row is dropped by slaveId.
                            val index = slaves.indexOfFirst {
                                it.slaveId == removed.slaveId
                            }
                            if (index != -1) {
                                slaves.removeAt(index)
                                adapter.resubmitList(slaves)
                            }
                            showToast(R.string.host_detail_slave_host_settings_list_remove_success)
                        }
                        else -> Unit
                    }
                    dismissLoadingDialog()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.syncChildResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            // Sync failures show a generic message rather than the result's error
                            // text.
                            showToast(R.string.operation_failure)
                        }
                        is ApiResult.Success -> {
                            showToast("网关开始同步设备")
                        }
                        else -> Unit
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.updateSlaveResult.collect { res ->
                    when (res) {
                        is ApiResult.Failure -> {
                            showToast(R.string.operation_failure)
                        }
                        is ApiResult.Success -> {
                            // A successful update ends the screen with RESULT_OK. The loading
                            // dialog is still dismissed below, after finish has been requested.
                            showToast(R.string.operation_success)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        else -> Unit
                    }
                    dismissLoadingDialog()
                }
            }
        }
    }
}
