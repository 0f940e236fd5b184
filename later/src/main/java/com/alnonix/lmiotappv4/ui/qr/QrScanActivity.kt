/*
 * Turns a scanned QR text into a host, device, camera, web-login or MQTT-server action, and
 * reports each outcome in a dialog or toast. The camera scanner's callback passes the trimmed text
 * to handleScanResult, which picks a case by prefix, suffix or JSON keys and calls the view model.
 * The view model's results return through the flows that initData collects, and those collectors
 * also close the loading dialog. Scanning restarts in onResume once camera permission is granted,
 * and again whenever a dialog from showMessage is dismissed. hostId from the launching Intent is
 * shared by every add-device path.
 */
package com.alnonix.lmiotappv4.ui.qr

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.google.gson.GsonBuilder
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.data.qr.BackgroundMusicHostConfig
import com.alnonix.lmiotappv4.data.qr.Identifier
import com.alnonix.lmiotappv4.data.qr.SwitchMqttServer
import com.alnonix.lmiotappv4.data.qr.SwitchMqttServerInfo
import com.alnonix.lmiotappv4.databinding.ActivityQrScanBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.taltatro.camerasdk.bean.CameraInfo
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish
import com.taltatro.tools.knife.qrscanner.QrCameraX
import common.uuid
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.PickImageLauncher
import launcher.requestPermissionLauncher
import org.json.JSONObject
import result.ApiResult
import toast.showToast
import utils.AppTypeAdapterFactory
import utils.GsonHolder as JsonHolder
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

@AndroidEntryPoint(BaseActivity::class)
class QrScanActivity : Hilt_QrScanActivity() {

    private val viewModel: QrScanViewModel by viewModels()
    private val binding: ActivityQrScanBinding by viewBinding(ActivityQrScanBinding::inflate)

    /**
     * Read from the "hostId" extra that Starter.start puts on the Intent; it is an empty string
     * when the extra is absent, so later calls never see null.
     */
    private lateinit var hostId: String

    /**
     * Assigned in initView; onResume, the camera-permission callback and showMessage's dismiss
     * handler all use it, so initView must run before any of them.
     */
    private lateinit var qrCameraX: QrCameraX

    override fun initView() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        title = getString(R.string.qr)
        setupActionBar()
        // Lateinit, so this must be set before any scan result can reach the add-device paths that
        // read hostId.
        hostId = intent.getStringExtra("hostId") ?: ""
        // The callback gets each decoded code; a result with no text content shows a parse-error
        // toast instead of being handled.
        qrCameraX = QrCameraX(this) {
            it.content?.also {
                handleScanResult(this, it)
            } ?: showToast(R.string.qr_parse_error)
        }
        qrCameraX.previewView = binding.previewView
        qrCameraX.container = binding.resultView
    }

    /**
     * Called from the yes/no buttons of handleDeviceInfo's dialog. The loading dialog opened here
     * is closed by the initData collectors of resultFlow, addDeviceFlow or reloadFlow after they
     * handle an emission.
     */
    fun addCamera(cameraInfo: CameraInfo, isOnline: Boolean) {
        showLoadingDialog("")
        if (isOnline) {
            viewModel.addCameraToHost(
                hostId,
                cameraInfo.cameraId,
                cameraInfo.cameraName
            )
        } else {
            // For the host path the camera id fills both mac and deviceId, and deviceType is fixed
            // to "camera".
            viewModel.addDeviceToHost(hostId, DeviceAdd2Publish.Config().apply {
                mac = cameraInfo.cameraId
                deviceType = "camera"
                deviceName = cameraInfo.cameraName
                deviceId = cameraInfo.cameraId
            })
        }
    }

    /**
     * Registered as a field, because result launchers must be registered while the activity is
     * being created, before it is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }

    /**
     * On a grant, scanning starts at once rather than waiting for the next onResume.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            qrCameraX.resumeScanning()
        }
    }

    /**
     * On a grant, the system image picker opens for any image type; a denial shows a toast
     * instead.
     */
    private val storagePermissionLauncher = requestPermissionLauncher(
        onGranted = {
            pickImageLauncher.launch("image/*")
        },
        onDenied = {
            showToast("未获取相关权限")
        },
        onShowRequestRationale = { }
    )

    /**
     * Each notice shown while scanning goes through here, and dismissing the dialog in any way
     * restarts the scanner.
     */
    private fun showMessage(msg: String) {
        MaterialDialog(this)
            .lifecycleOwner(this)
            .message(text = msg)
            .positiveButton(R.string.ok)
            .onDismiss {
                qrCameraX.resumeScanning()
            }
            .show()
    }

    companion object {
        /**
         * A scan counts as a camera id when it starts with any of these, compared
         * case-insensitively in handleScanResult.
         */
        val markCameraPrefixes = arrayListOf(
            "vsta",
            "vstd",
            "vste",
            "vstf",
            "vstg",
            "vstb",
            "vstc"
        )

        /**
         * A camera's code (its id, or {"ID", "WiFi", "DT"}): asked whether the camera is online, it
         * is added at the cloud (online) or by the host.
         */
        suspend fun handleDeviceInfo(activity: QrScanActivity, decode: String) {
            // A JSON code gives its ID and WiFi fields and uses the ID as the name; a plain code
            // is used as both id and name.
            val info = if (decode.startsWith("{")) {
                val json = JSONObject(decode)
                CameraInfo(json.optString("ID"), json.optString("WiFi")).apply { cameraName = cameraId }
            } else {
                CameraInfo(decode, "").apply { cameraName = decode }
            }
            // Runs on the main thread, because callers start this on the IO dispatcher and the
            // dialog must be built on the UI thread.
            withContext(Dispatchers.Main) {
                MaterialDialog(activity)
                    .lifecycleOwner(activity)
                    .title(R.string.notice)
                    .message(text = activity.getString(R.string.qr_camera_online, info.cameraName, info.cameraId))
                    .positiveButton(R.string.yes) { activity.addCamera(info, true) }
                    .negativeButton(R.string.negate) { activity.addCamera(info, false) }
                    .show()
            }
        }

        /** A background-music host's code: its users are chosen on the host's user screen, which this program does not have. */
        fun handleBackgroundMusicHost(activity: QrScanActivity, decode: String) {
            // Parsed with a plain Gson instance; a parse failure gives null, so the message falls
            // back to the raw scanned text.
            val config = try {
                GsonBuilder().create().fromJson(decode, BackgroundMusicHostConfig::class.java)
            } catch (e: Exception) {
                null
            }
            activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, config?.identifier ?: decode))
        }

        /**
         * Only the first matching case runs, tested in this order: "#Host#" prefix, "#Zha#"
         * prefix, "#nb#" prefix ignoring case, "#web_login" suffix, camera prefixes, then a
         * brace-wrapped JSON object. Anything else shows the cannot-handle message.
         */
        fun handleScanResult(
            activity: QrScanActivity,
            scanResult: String
        ) {
            val decode = scanResult.trim()
            Log.d("decode", decode)
            if (decode.startsWith("#Host#")) {
                // replace drops every "#Host#" in the text, not just the leading one, before the
                // rest goes to addHost.
                val strs = decode.replace("#Host#", "")
                activity.showLoadingDialog("")
                activity.viewModel.addHost(strs)
            } else if (decode.startsWith("#Zha#")) {
                val strs = decode.replace("#Zha#", "")
                val qrScanViewModel = activity.viewModel
                val hostId = activity.hostId
                // The layout is type#count#fields. For example "T#2#a#b#c#d" gives type T and
                // count 2. The fields a,b,c,d then split into 4/2 = 2 per item, giving items
                // (a,b,"") and (c,d,"").
                val qrCode = try {
                    val ks = strs.split("#")
                    val type = ks[0]
                    val length = ks[1].toInt()
                    var str = strs.replace("${type}#${length}#", "")
                    val strArray = str.split("#")
                    // number is the number of fields per item. Only 2 or 3 adds items; any other
                    // value leaves the list empty, which leads to the parse-error message.
                    val number = strArray.size / length
                    val items = ArrayList<DeviceAddByQrPublish.Type>(length)
                    // a non-positive group size throws here and ends up as a parse error
                    for (i in strArray.indices step number) {
                        when (number) {
                            2 -> {
                                items += DeviceAddByQrPublish.Type(
                                    strArray[i], strArray[i + 1], ""
                                )
                            }

                            3 -> {
                                items += DeviceAddByQrPublish.Type(
                                    strArray[i], strArray[i + 1], strArray[i + 2]
                                )
                            }
                        }
                    }
                    // A code that yields no items is treated like one that failed to parse.
                    if (items.isNotEmpty()) {
                        DeviceAddByQrPublish(uuid(), hostId, type, items)
                    } else {
                        null
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                    null
                }
                // The request uses the activity's hostId; a null result shows the parse-error
                // dialog, and that dialog restarts scanning when it closes.
                qrCode?.also {
                    activity.viewModel.addDeviceByQr(activity.hostId, it)
                } ?: activity.showMessage(activity.getString(R.string.qr_parse_error))
            } else if (decode.startsWith("#nb#", true)) {
                val strs = decode.replace("#Nb#", "")
                val string = strs.replace("#NB#", "")
            } else if (decode.endsWith("#web_login")) {
                // Everything except the "#web_login" suffix is passed to webLogin as its payload.
                val text = decode.replace("#web_login", "")
                activity.viewModel.webLogin(text)
            } else if (markCameraPrefixes.any { decode.startsWith(it, true) }) {
                //摄像机
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    handleDeviceInfo(activity, decode)
                }
            } else if (decode.startsWith("{") && decode.endsWith("}")) {
                // json 解析
                val json = try {
                    JSONObject(decode)
                } catch (e: Exception) {
                    activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, decode))
                    return
                }
                // Codes with an "identifier" key are handled only here, even if they also carry
                // ID, WiFi and DT; every path in this block returns.
                if (json.has("identifier")) {
                    val bean = try {
                        // The shared JsonHolder instance is created on first use with
                        // AppTypeAdapterFactory and stored for later parses; the same lazy setup
                        // repeats in the "alg" case below.
                        var gson = JsonHolder.gson
                        if (gson == null) {
                            gson = GsonBuilder()
                                .registerTypeAdapterFactory(AppTypeAdapterFactory())
                                .create()
                            JsonHolder.gson = gson
                        }
                        gson.fromJson(decode, Identifier::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (bean == null) {
                        activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, decode))
                        return
                    }
                    when {
                        bean.identifier == "config_background_music_host" -> {
                            // Launched on the activity's lifecycle scope, so it runs only while
                            // the activity's lifecycle is active.
                            activity.lifecycleScope.launch {
                                handleBackgroundMusicHost(activity, decode)
                            }
                        }

                        bean.identifier == "alg" -> {
                            val switchServer = try {
                                var gson = JsonHolder.gson
                                if (gson == null) {
                                    gson = GsonBuilder()
                                        .registerTypeAdapterFactory(AppTypeAdapterFactory())
                                        .create()
                                    JsonHolder.gson = gson
                                }
                                gson.fromJson(
                                    decode,
                                    SwitchMqttServer::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }
                            if (switchServer == null) {
                                activity.showMessage(
                                    activity.getString(R.string.qr_parse_cant_handle, decode)
                                )
                                return
                            }
                            val viewModel = activity.viewModel
                            // The payload is Base64 text. It is decoded, then decrypted with DES
                            // in CBC mode using the fixed key and IV bytes below, and the result
                            // is read as UTF-8 JSON.
                            val content = switchServer.content
                            val decodeContent = try {
                                val ivs = "CHANGEME"
                                val iv = IvParameterSpec(ivs.toByteArray(Charsets.UTF_8))
                                val keydata = "CHANGEME"
                                val desKeySpec = DESKeySpec(keydata.toByteArray(Charsets.UTF_8))
                                val factory = SecretKeyFactory.getInstance("DES")
                                val key = factory.generateSecret(desKeySpec)
                                // Any failure here, including a bad key, bad padding or invalid
                                // Base64, is caught and gives null.
                                val cipher = Cipher.getInstance("DES/CBC/PKCS7Padding")
                                cipher.init(Cipher.DECRYPT_MODE, key, iv)
                                String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), Charsets.UTF_8)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            // Unlike the other parse failures, a failed decryption closes the
                            // whole screen after the toast.
                            if (decodeContent == null) {
                                activity.showToast(R.string.qr_parse_error)
                                activity.finish()
                                return
                            }
                            val config = try {
                                var gson = JsonHolder.gson
                                if (gson == null) {
                                    gson = GsonBuilder()
                                        .registerTypeAdapterFactory(AppTypeAdapterFactory())
                                        .create()
                                    JsonHolder.gson = gson
                                }
                                gson.fromJson(
                                    decodeContent,
                                    SwitchMqttServerInfo::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }
                            if (config == null) {
                                activity.showMessage(
                                    activity.getString(R.string.qr_parse_cant_handle, decode)
                                )
                                return
                            }
                            // The confirm dialog lists the server's address and port, account,
                            // password and company. Its first line says the app restarts after
                            // confirming.
                            MaterialDialog(activity)
                                .lifecycleOwner(activity)
                                .title(R.string.notice)
                                .message(
                                    text = buildString {
                                        append("请确认服务器配置信息，点击确定后将重启应用\n\n")
                                        append("服务器地址：${config.ip}:${config.port}\n")
                                        append("用户名：${config.account}\n")
                                        append("密码：${config.password}\n")
                                        append("网关标识：${config.company}")
                                    }
                                )
                                .positiveButton(R.string.ok) {
                                    // Confirming hands the decrypted settings to the view model;
                                    // cancelling closes the screen.
                                    activity.viewModel.switchMqttServer(config)
                                }
                                .negativeButton(R.string.cancel) {
                                    activity.finish()
                                }
                                .show()
                        }

                        else -> activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, decode))
                    }
                    return
                }
                // A camera JSON needs all three keys, although handleDeviceInfo itself reads only
                // ID and WiFi.
                if (json.has("ID") && json.has("WiFi") && json.has("DT")) {
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        handleDeviceInfo(activity, decode)
                    }
                } else {
                    activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, decode))
                }
            } else {
                activity.showMessage(activity.getString(R.string.qr_parse_cant_handle, decode))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // that same value.
        menu.add(0, R.string.qr_picture_parse, 0, R.string.qr_picture_parse).setShowAsAction()
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.string.qr_picture_parse) {
            // Reading a picked image needs storage permission first; the grant callback then opens
            // the picker.
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Set before the first request so it happens only once per activity instance. The permission
     * dialog resumes the activity when it closes, and without this flag a denial would re-launch
     * the request on every onResume.
     */
    private var cameraPermissionRequested = false

    override fun onResume() {
        super.onResume()
        // With permission already granted, scanning restarts on every resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            qrCameraX.resumeScanning()
        } else if (!cameraPermissionRequested) {
            cameraPermissionRequested = true
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Each flow is collected in its own coroutine. repeatOnLifecycle(CREATED) keeps the collectors
     * running while the activity is at least created and restarts them if it is created again.
     */
    override fun initData() {
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.resultFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            // The failure's own message is preferred; without one, a hint to check
                            // the network is shown.
                            val msg = it.throwable?.message
                                ?: getString(R.string.host_add_host_check_network)
                            showMessage(msg)
                        }

                        is ApiResult.Success -> showMessage(getString(R.string.host_add_host_success))
                    }
                    // Runs after either outcome, so the loading dialog from addHost or addCamera
                    // closes on both success and failure.
                    dismissLoadingDialog()
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.errorFlow.collect {
                    // Only a generic success or failure notice is shown; the result's payload is
                    // not read.
                    when (it) {
                        is ApiResult.Failure -> showMessage(getString(R.string.operation_failure))
                        is ApiResult.Success -> showMessage(getString(R.string.operation_success))
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pageFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> {}
                        is ApiResult.Success -> {
                            // The success payload is a status code: 1 means success, -1 failure
                            // and -2 missing host permission. Any other value and every Failure
                            // are ignored silently.
                            when (it.data) {
                                1 -> showMessage(getString(R.string.operation_success))
                                -1 -> showMessage(getString(R.string.operation_failure))
                                -2 -> showMessage(getString(R.string.host_detail_permission))
                            }
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.addDeviceFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            // Failure text comes from the errorMessage extension, while success
                            // closes the screen after the toast.
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            showToast(R.string.device_add_add_successed)
                            finish()
                        }
                    }
                    dismissLoadingDialog()
                }
            }
        }
        // It reacts like addDeviceFlow: an error toast, or a success toast followed by closing the
        // screen, and then the loading dialog is closed.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.reloadFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            showToast(R.string.device_add_add_successed)
                            finish()
                        }
                    }
                    dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Only a cancelled pick, one with a null uri, gets a response here; it shows the "cancel" text
     * in a dialog.
     */
    private val pickImageLauncher = PickImageLauncher(
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) {
                showMessage(getString(R.string.cancel))
            }
        }
    )

    /**
     * Registered as a field for the same reason as the other launchers: registration has to happen
     * before the activity starts.
     */
    private val pickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    object Starter {
        /**
         * This is the usual way to open the screen; the id passed here becomes the hostId read in
         * initView.
         */
        fun start(context: Context, hostId: String) {
            context.startActivity(Intent(context, QrScanActivity::class.java).apply {
                putExtra("hostId", hostId)
            })
        }
    }
}
