/*
 * Hosts a web page for adding devices to a gateway, with a toolbar that has a QR scan action, a JS
 * bridge that carries the gateway id, and an AddDeviceViewModel. Starter puts the gateway id and a
 * test URL into the intent. initData builds the UI and starts the view model's work. initView
 * subscribes to the view model's flows and turns each value into a page load, a dialog, a toast or
 * a JavaScript call. addDevice opens a loading dialog, and the wifiAddEvents or scanEvents
 * collector closes it when the request answers.
 */
package com.alnonix.lmiotappv4.ui.html

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import bridge.DeviceJsBridge
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.ui.html.vm.AddDeviceViewModel
import com.alnonix.lmiotappv4.ui.qr.QrScanActivity
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import dagger.hilt.android.AndroidEntryPoint
import com.google.gson.JsonObject
import jsbridge.evaluateJavascript
import jsbridge.jsString
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * webview启动入口
 * param hostId       网关id
 */
@AndroidEntryPoint(WebActivity::class)
class DeviceAddActivity : Hilt_DeviceAddActivity() {

    private val viewModel: AddDeviceViewModel by viewModels()
    /**
     * Read from the launching intent on first use. A missing extra, or a null passed to Starter,
     * becomes an empty string.
     */
    private val hostId: String by unsafeLazy {
        intent.getStringExtra("hostId") ?: ""
    }
    private val testUrl: String by unsafeLazy {
        intent.getStringExtra("EXTRA_TEST_URL") ?: ""
    }

    private val scanResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

    /**
     * sendAddDevice reads these two fields. They reach the page only when both are non-empty.
     */
    var wifiSsid: String? = null
    var wifiPassword: String? = null

    override fun initData() {
        super.initData()
        val toolbar = AlnonixToolbar(this)
        // The toolbar goes in at index 0 of the root layout, so it comes before the views already
        // there.
        viewBinding.root.addView(
            toolbar,
            0,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
        // The toolbar has to become the support action bar before setupActionBar runs.
        setSupportActionBar(toolbar.toolbar)
        setupActionBar()
        // The gateway id is put on the bridge before setJsBridge registers it, so the bridge has
        // the id from the start.
        DeviceJsBridge(this).apply {
            hostId = this@DeviceAddActivity.hostId
        }.also {
            setJsBridge(it)
        }

        viewModel.apply {
            // Both jobs run in viewModelScope, so they are tied to the view model's lifetime
            // rather than the activity's lifecycle.
            viewModelScope.launch { loadTestUrl(this@DeviceAddActivity.testUrl) }
            viewModelScope.launch { observeDeviceEvents() }
        }
    }

    fun addDevice(result: String?, gw: String?, isWifiDevice: Boolean) {
        showLoadingDialog("")
        // When the flag is true, addDeviceRequest runs with an empty first argument and no gateway
        // id. Otherwise addWifiDeviceRequest runs with hostId.
        if (isWifiDevice) {
            viewModel.apply { viewModelScope.launch { addDeviceRequest("", result, gw) } }
        } else {
            viewModel.apply { viewModelScope.launch { addWifiDeviceRequest(result, gw, hostId) } }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling and passes DEFAULT_CODE, which is 0, to the page's
        // Return function.
        evaluateJavascript("Return($DEFAULT_CODE)")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id serves as both the menu item id and its title, and
        // onOptionsItemSelected matches on that same id.
        val markId = R.string.qr
        menu.add(0, markId, 0, markId).setShowAsAction()
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.string.qr) {
            QrScanActivity.Starter.start(this, hostId)
            true
        } else super.onOptionsItemSelected(item)
    }


    override fun initView() {
        viewModel.run {
            // Each repeatOnLifecycle block starts collecting once the lifecycle reaches CREATED
            // and is cancelled when the lifecycle leaves that state.
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) { result.collect { pendingReload = true } }
            }
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) { addStatus.collect { loadUrl(it) } }
            }
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) { progress.collect { updateDownloadDialog(it) } }
            }
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Each value here is a download URL. An empty one is ignored, and a non-empty
                    // one asks for confirmation before downloadNewVersion starts.
                    error.collect { downloadUrl ->
                        if (downloadUrl.isNotEmpty()) showUpdateConfirmDialog { viewModel.viewModelScope.launch { downloadNewVersion(downloadUrl) } }
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // A failure shows its error message. A success shows the added toast and sends
                    // the stored network details to the page.
                    wifiAddEvents.collect { result ->
                        if (result is ApiResult.Failure) {
                            showToast(result.errorMessage())
                        } else if (result is ApiResult.Success) {
                            result.value.let {
                                showToast(R.string.device_add_add_successed)
                                sendAddDevice(wifiSsid, wifiPassword)
                            }
                        }
                        // The dialog is dismissed for every value, whether it is a success or a
                        // failure, which closes the dialog addDevice opened.
                        dismissLoadingDialog()
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Handled the same way as wifiAddEvents.
                    scanEvents.collect { result ->
                        if (result is ApiResult.Failure) {
                            showToast(result.errorMessage())
                        } else if (result is ApiResult.Success) {
                            result.value.let {
                                showToast(R.string.device_add_add_successed)
                                sendAddDevice(wifiSsid, wifiPassword)
                            }
                        }
                        dismissLoadingDialog()
                    }
                }
            }
        }
    }

    object Starter {
        /**
         * Both extras are always put into the intent, and the keys must match the ones the lazy
         * fields read.
         */
        fun start(context: FragmentActivity, hostId: String?, testUrl: String) {
            val intent = Intent(context, DeviceAddActivity::class.java)
            intent.putExtra("hostId", hostId)
            intent.putExtra("EXTRA_TEST_URL", testUrl)
            context.startActivity(intent)
        }
    }

    companion object {

        const val DEFAULT_CODE = 0


        private fun DeviceAddActivity.sendAddDevice(ssid: String?, password: String?) {
            // the page is told the network the added device is to join
            fun sendWifiDeviceAdd(ssid: String, password: String) = evaluateJavascript(
                "jsRespondsWifiDeviceAdd('${jsString(JsonObject().apply { addProperty("ssid", ssid); addProperty("password", password) }.toString())}')"
            )
            // If either value is null or empty, nothing is sent. Otherwise the JSON object with
            // ssid and password is passed through jsString and placed inside the single-quoted
            // argument of jsRespondsWifiDeviceAdd.
            if (!ssid.isNullOrEmpty() && !password.isNullOrEmpty()) lifecycleScope.launch { sendWifiDeviceAdd(ssid, password) }
        }

    }
}
