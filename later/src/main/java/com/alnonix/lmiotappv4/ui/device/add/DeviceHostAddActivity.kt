/*
 * Finds hosts on the local Wi-Fi over UDP and lets the user pick one to add. initView checks for
 * Wi-Fi, opens UDP and starts a search through the view model. The bound HostReportService passes
 * each found host to a listener, which keeps it in a map keyed by id and shows the results in a
 * selection dialog. Picking an entry sends an add request and closes UDP. initData collects the
 * add result, shows a toast and finishes the screen. searchActive decides whether host reports are
 * still accepted.
 */
package com.alnonix.lmiotappv4.ui.device.add

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.updateListItems
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityDeviceAddHostBinding
import click.onClick
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import toast.showToast
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.service.HostReportService
import com.alnonix.lmiotappv4.ui.device.add.vm.DeviceHostAddViewModel
import com.alnonix.lmiotappv4.ui.qr.QrScanActivity
import com.taltatro.mqtt.sdk.api.UdpApi
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult

@AndroidEntryPoint(BaseActivity::class)
class DeviceHostAddActivity : Hilt_DeviceHostAddActivity() {

    private val binding by viewBinding(ActivityDeviceAddHostBinding::inflate)
    private val viewModel by viewModels<DeviceHostAddViewModel>()

    /**
     * Set once in initView from the active network type. onResume reads it to decide whether to
     * restart the pulse animation.
     */
    private var wifiConnected = false
    private var searchPending = true
    private var searchFinished = false
    /**
     * True only from the UDP start in initView until a host is selected or the activity is
     * destroyed.
     */
    private var searchActive = false
    /**
     * Keyed by host id, which is also the text shown in the dialog, so a selected item can be
     * mapped back to its host. If host "A" is reported twice, the second report replaces the first
     * and the dialog still lists "A" once.
     */
    private val filterHostMap = HashMap<String, UDPFind.Recv>()
    /**
     * Assigned only when the service connects, so onDestroy checks isInitialized before using it.
     */
    private lateinit var mHostReportServiceBinder: HostReportService.HostReportBinder

    /**
     * Built once on first access and reused afterwards. The listener replaces its items on every
     * report.
     */
    private val hostDialog: MaterialDialog by unsafeLazy {
        MaterialDialog(this).apply {
            lifecycleOwner(this@DeviceHostAddActivity)
            title(R.string.host_add_host_select_host)
            // With waitForPositiveButton false, tapping an item runs this callback right away.
            listItems(items = arrayListOf(), waitForPositiveButton = false, selection = { _, _, text ->
                this@apply.dismiss()
                searchPending = false
                val hostSearch = filterHostMap[text.toString()]
                hostSearch?.let { hs ->
                    val id = hs.id
                    val hostIp = hs.hostIp
                    binding.rippleView.stopPulse()
                    showLoadingDialog("")
                    // After the add request is sent, UDP is closed and searchActive is cleared, so
                    // late reports cannot reopen the dialog.
                    viewModel.addHost(id, hostIp)
                    UdpApi.destroyUdp()
                    searchActive = false
                } ?: run {
                    // Reached when the tapped text matches no key in the map.
                    this@DeviceHostAddActivity.showToast(R.string.unknown_error)
                }
            })
        }
    }

    /**
     * The listener is registered only after the binder arrives, which happens some time after
     * bindService in initData.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as HostReportService.HostReportBinder
            binder.addHostLanSearchListeners(hostLanSearchListener)
            mHostReportServiceBinder = binder
        }

        override fun onServiceDisconnected(className: ComponentName?) {}

    }

    // Collects hosts found on the LAN and offers them in the selection dialog
    private val hostLanSearchListener = object : HostReportService.HostReportBinder.HostLanSearchListener {
        override fun onLanHostFound(host: UDPFind.Recv) {
            // Ignores reports that arrive after a selection and reports without an id, since an
            // empty id could not serve as a map key.
            if (searchActive && !host.id.isNullOrEmpty()) {
                filterHostMap[host.id] = host
                val items = filterHostMap.values.map { it.id }
                // Rebuilds the whole list from the map's current values and shows the dialog, so
                // it appears with the first host found.
                hostDialog.updateListItems(null, items, null, null)
                hostDialog.show()
            }
        }
    }

    override fun initView() {
        binding.apply {
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navPaddingBottom = true)
            setSupportActionBar(toolbar.toolbar)

            setupActionBar()

            qrScannerTv.onClick {
                QrScanActivity.Starter.start(this@DeviceHostAddActivity, "")
                finish()
            }
        }

        val manager = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // True only when an active network exists and it is Wi-Fi. With no active network, the
        // null comparison gives false.
        wifiConnected = manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        if (wifiConnected) {
            binding.rippleView.startPulse()

            // UDP is opened before the search coroutine starts.
            UdpApi.initUdp()
            lifecycleScope.launch {
                viewModel.searchHosts()
            }
            searchActive = true
        } else {
            binding.rippleView.stopPulse()
            // The dialog cannot be dismissed by tapping outside or pressing back. The user must
            // choose the QR scanner or leave the screen.
            MaterialDialog(this).show {
                lifecycleOwner(this@DeviceHostAddActivity)
                message(R.string.host_add_host_not_wifi)
                positiveButton(R.string.host_add_host_use_qr) {
                    QrScanActivity.Starter.start(this@DeviceHostAddActivity, "")
                    finish()
                }
                negativeButton(R.string.cancel) { finish() }
                cancelOnTouchOutside(false)
                cancelable(false)
            }
        }
    }

    override fun initData() {
        lifecycle.coroutineScope.launch {
            // Collects while the lifecycle is at least CREATED. Every result, success or failure,
            // closes the loading dialog and finishes the activity.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.results.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            showToast(R.string.host_add_host_success)
                        }
                    }
                    dismissLoadingDialog()
                    finish()
                }
            }
        }

        val serviceIntent = Intent(this, HostReportService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // The pulse is stopped in both onPause and onStop. onResume restarts it only when Wi-Fi
        // was found.
        binding.rippleView.stopPulse()
    }

    override fun onResume() {
        super.onResume()
        if (wifiConnected) {
            binding.rippleView.startPulse()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.rippleView.stopPulse()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The service may never have connected, in which case there is no listener to remove.
        if (::mHostReportServiceBinder.isInitialized) {
            mHostReportServiceBinder.removeHostLanSearchListeners(hostLanSearchListener)
        }
        unbindService(serviceConnection)

        UdpApi.destroyUdp()
        searchActive = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While searchFinished is false, this adds a retry item whose id is the same string
        // resource that onOptionsItemSelected matches.
        if (searchFinished) menu.clear()
        else {
            menu.add(
                Menu.NONE,
                R.string.host_add_host_send_search_message_again,
                Menu.NONE,
                R.string.host_add_host_send_search_message_again
            ).setShowAsAction()
        }
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The retry only starts a new view model search. It does not reopen UDP or set
        // searchActive again.
        return if (item.itemId == R.string.host_add_host_send_search_message_again) {
            lifecycleScope.launch {
                viewModel.searchHosts()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
