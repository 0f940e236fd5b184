/*
 * Gives testers a hidden settings screen: it shows the current gateway, MQTT and user
 * configuration, switches logging and WebView debugging, opens HTML test pages for scenes,
 * automations and device plugins, resets the MQTT server, and checks for updates and the last
 * crash. Clicks either open MaterialDialogs directly or start work in the view model, whose
 * results come back as flows. initData collects those flows and turns scene and automation lists
 * into a selection dialog. An editor test runs through showUrlInputDialog, or showSelectionDialog
 * and then showUrlInputDialog, and ends in openTestPage, which saves the chosen address as the
 * next prefill. mHostId is set first in initView and passed to every test page.
 */
package com.alnonix.lmiotappv4.ui.test

import android.annotation.SuppressLint
import android.content.Intent
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.ItemListener
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityTestEnteranceBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.html.AutoAddActivity
import com.alnonix.lmiotappv4.ui.html.DeviceAddActivity
import com.alnonix.lmiotappv4.ui.html.SceneAddActivity
import config.AppConfig
import dagger.hilt.android.AndroidEntryPoint
import datastore.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger
import toast.showToast
import update.UpdateCallback
import update.UpdateException
import update.UpdateResult
import update.Updater

@AndroidEntryPoint(BaseActivity::class)
class TestEntranceActivity : Hilt_TestEntranceActivity() {

    private val binding by viewBinding(ActivityTestEnteranceBinding::inflate)

    private val viewModel by viewModels<TestViewModel>()

    /**
     * Holds an empty string when the starting intent has no "hostId" extra. The detail tests copy
     * it at click time, and it is passed on to every page this screen opens.
     */
    lateinit var mHostId: String

    @Inject
    lateinit var mUpdater: Updater

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // the settings text below shows the host's id: it is read first
        mHostId = intent.getStringExtra("hostId") ?: ""
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setTitle("测试(请不要随意设置)")

        // The MQTT address is masked by plain text replacement in order, so "host.com:1883"
        // becomes "host*:1883" and then "host**". Other suffixes or ports show in full. The text
        // is built only once here, so a changed user id appears only when the screen is opened
        // again.
        binding.currentAppHostConfigTv.run {
            // 服务地址隐藏域名后缀和端口
            text = """
        网关标识: ${AppConfig.getGatewayTag()}
        MQTT 服务地址: ${
            AppConfig.getMqttServer().replace(".cn", "*").replace(".com", "*")
                .replace(":1883", "*")
        }
        更新标识: ${AppConfig.getUpdateConfig().updateKey}
        用户 ID: ${AppConfig.getUserId()}
        当前网关 ID ：${mHostId}
      """.trimIndent()
            // Tapping the info text asks for the tester's pass, and changeUserId checks it before
            // anything can be changed.
            onClick {
                MaterialDialog(this@TestEntranceActivity, ModalDialog).show {
                    lifecycleOwner(this@TestEntranceActivity)
                    title(text = "输入管理员密码")
                    simpleInput(
                        hint = "",
                        maxLength = 100
                    ) { _, text -> changeUserId(text.toString()) }.positiveButton(res = R.string.ok)
                }
            }
        }

        // Only Logger.isDebug is set here. Nothing stores it, and the checkbox's starting state is
        // not read from it.
        binding.debugEnableCb.setOnCheckedChangeListener { _, checked -> Logger.isDebug = checked }
        // The stored flag drives both the checkbox and WebView.setWebContentsDebuggingEnabled. A
        // missing value counts as off.
        lifecycleScope.launch {
            PreferencesDataStore.observe(PreferencesDataStore.WEB_DEBUG_ENABLE).collect {
                val res = it ?: false
                binding.h5DebugCb.isChecked = res
                WebView.setWebContentsDebuggingEnabled(res)
            }
        }
        // Toggling writes the flag, and the observer above then applies it to WebView, so the
        // preference is the single source for both.
        binding.h5DebugCb.setOnCheckedChangeListener { _, checked -> PreferencesDataStore.put(PreferencesDataStore.WEB_DEBUG_ENABLE, checked) }

        // Types 1, 2 and 3 pick the scene editor, the automation editor and the add-device page.
        // hasDetail false opens an editor empty, which becomes flag 1 in openTestPage.
        binding.sceneTestBtn.onClick(interval = 800) {
            showUrlInputDialog(
                type = 1,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8082"
            )
        }
        binding.autoTestBtn.onClick(interval = 800) {
            showUrlInputDialog(
                type = 2,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8082"
            )
        }
        // The detail tests first load the gateway's existing scenes or automations. The list comes
        // back through the flows collected in initData, not from this call.
        binding.sceneDetailTestBtn.onClick(interval = 800) {
            launchDetailTest(1)
        }
        binding.autoDetailTestBtn.onClick(interval = 800) {
            launchDetailTest(2)
        }
        binding.addDeviceTestBtn.onClick(interval = 800) {
            showUrlInputDialog(
                type = 3,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8083"
            )
        }
        binding.settingsMqttConfigBtn.onClick(interval = 800) {
            Intent(this@TestEntranceActivity, TestMqttConfigActivity::class.java)
                .putExtras(bundleOf())
                .apply { startActivity(this) }
        }
        // A confirmation comes first because resetMqttServer clears the stored server settings and
        // restarts the app.
        binding.resetMqttConfigBtn.onClick(interval = 800) {
            MaterialDialog(this@TestEntranceActivity, ModalDialog).show {
                lifecycleOwner(this@TestEntranceActivity)
                message(text = "是否重置服务器配置信息")
                positiveButton(res = R.string.ok) { resetMqttServer() }
                negativeButton(res = R.string.cancel)
            }
        }
        binding.monitoringDataReportBtn.onClick(interval = 800) {
            Intent(this@TestEntranceActivity, TestMonitorDateReportActivity::class.java)
                .apply { putExtra("hostId", mHostId) }
                .run { startActivity(this) }
        }
        binding.operationRecordBtn.onClick(interval = 800) {
            Intent(this@TestEntranceActivity, TestDeviceRecordsActivity::class.java)
                .apply { putExtra("hostId", mHostId) }
                .run { startActivity(this) }
        }
        // The loading dialog is dismissed in both callbacks, so either outcome closes it. Only an
        // error shows a message.
        binding.checkFirUpdateBtn.onClick(interval = 800) {
            showLoading()
            mUpdater.checkUpdate(this@TestEntranceActivity, "FIR", object : UpdateCallback {
                override fun onError(e: UpdateException) {
                    dismissLoadingDialog()
                    showToast(e.message)
                }

                override fun onResult(result: UpdateResult) {
                    dismissLoadingDialog()
                }
            })
        }
        binding.checkLastCrashBtn.onClick(interval = 800) {
            // The outcome is not returned here. It arrives through crashResults, which initData
            // collects and shows as a dialog.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.checkLastCrash()
            }
        }
    }

    /**
     * Cancels the updater's scope and empties its listener and request collections when this
     * screen goes away, so update work started under that scope does not keep running.
     */
    override fun onDestroy() {
        super.onDestroy()
        mUpdater.scope.cancel()
        mUpdater.listeners.clear()
        mUpdater.requests.clear()
    }

    override fun initData() {
        // Each flow gets its own coroutine because collect suspends until the flow ends, and
        // inside one coroutine the second collect would never start. repeatOnLifecycle(CREATED)
        // keeps collecting until the activity is destroyed.
        viewModel.apply {
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Each crash record becomes its own message dialog, showing start time, crash
                    // time, message and thread.
                    crashResults.collect {
                        val message =
                            "APP启动时间: ${it.appStartTime}\n奔溃时间: ${it.crashTime}\n奔溃信息: ${it.crashMessage}\n线程: ${it.threadName}"
                        MaterialDialog(this@TestEntranceActivity, ModalDialog).show {
                            lifecycleOwner(this@TestEntranceActivity)
                            message(text = message)
                            positiveButton(res = R.string.ok)
                        }
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // sceneResults goes to type 1, which reads only list. autoResults goes to
                    // type 2, which reads only autoList.
                    sceneResults.collect {
                        showSelectionDialog(1, list = it)
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    autoResults.collect {
                        showSelectionDialog(2, autoList = it)
                    }
                }
            }
        }
    }

    /**
     * The host id is copied before launching, so the load uses the value at click time. Any type
     * other than 1 or 2 does nothing.
     */
    private fun launchDetailTest(type: Int) {
        when (type) {
            1 -> {
                val hostId = mHostId
                viewModel.viewModelScope.launch {
                    viewModel.loadSceneDetail(hostId)
                }
            }

            2 -> {
                val hostId = mHostId
                viewModel.viewModelScope.launch {
                    viewModel.loadAutoDetail(hostId)
                }
            }
        }
    }

    private fun showUrlInputDialog(
        type: Int,
        hasDetail: Boolean,
        defaultUrl: String,
        scene: Scene? = null,
        auto: Auto? = null
    ) {
        val url = when (type) {
            // Scene and automation tests share one stored address, while the device test has its
            // own. The saved value is only a prefill, and the default shows as the hint.
            1, 2 -> PreferencesDataStore.get(PreferencesDataStore.SCENE_TEST_URL) ?: ""
            3 -> PreferencesDataStore.get(PreferencesDataStore.DEVICE_PLUGIN_TEST_URL) ?: ""
            else -> ""
        }
        MaterialDialog(this, ModalDialog).show {
            lifecycleOwner(this@TestEntranceActivity)
            title(text = "输入测试 HTML 地址")
            // Input is trimmed, and blank input falls back to defaultUrl. For example, "  " opens
            // the default address.
            simpleInput(
                hint = defaultUrl,
                prefill = url,
                maxLength = 100
            ) { _, text -> openTestPage(text.toString().trim().ifEmpty { defaultUrl }, type, hasDetail, scene, auto) }.positiveButton(res = R.string.ok)
        }
    }


    // 选择情景或自动化的列表对话框
    private fun showSelectionDialog(
        type: Int,
        list: List<Scene>? = null,
        autoList: List<Auto>? = null
    ) {
        val names: List<String>
        val title: String
        val selection: ItemListener
        when (type) {
            1 -> {
                title = "选择情景"
                // An empty or null list returns without showing a dialog, so a gateway with no
                // scenes gives no feedback here.
                if (list.isNullOrEmpty()) {
                    return
                }
                names = list.map { it.name }
                // The picked index maps back into the same list. hasDetail true makes openTestPage
                // pass flag 2 together with that scene.
                selection = { _, index, _ -> showUrlInputDialog(1, true, "http://192.168.2.130:8082", scene = list[index]) }
            }

            2 -> {
                title = "选择自动化"
                if (autoList.isNullOrEmpty()) {
                    return
                }
                names = autoList.map { it.name }
                selection = { _, index, _ -> showUrlInputDialog(2, true, "http://192.168.2.130:8082", auto = autoList[index]) }
            }

            else -> return
        }

        MaterialDialog(this, ModalDialog).show {
            lifecycleOwner(this@TestEntranceActivity)
            title(text = title)
            listItems(
                items = names,
                waitForPositiveButton = true,
                selection = selection
            )
            positiveButton(res = R.string.ok)
        }
    }

    /** A test page of the scene (1) or automation (2) editor, or the add-device page (3), its address kept for the next time. */
    private fun openTestPage(url: String, type: Int, hasDetail: Boolean, scene: Scene?, auto: Auto?) {
        // flag is 2 when an existing scene or automation is passed and 1 otherwise. The add-device
        // page ignores flag, scene and auto.
        val flag = if (hasDetail) 2 else 1
        when (type) {
            1 -> SceneAddActivity.start(this, mHostId, flag, scene, url)
            2 -> startActivity(AutoAddActivity.createIntent(this, mHostId, flag, auto, url))
            3 -> DeviceAddActivity.Starter.start(this, mHostId, url)
        }
        // The address is saved after the page is started, under the device key for type 3 and the
        // shared scene key otherwise, so it prefills the next dialog of that kind.
        PreferencesDataStore.put(if (type == 3) PreferencesDataStore.DEVICE_PLUGIN_TEST_URL else PreferencesDataStore.SCENE_TEST_URL, url)
    }

    /** The tester's pass (the brand's mark and 8848) lets the app's user id be changed. */
    private fun changeUserId(pass: String) {
        // The expected pass is the gateway tag followed by "8848". A wrong pass shows a toast and
        // returns without opening the next dialog.
        if (pass != AppConfig.getGatewayTag() + "8848") return showToast(R.string.test_pass_wrong)
        MaterialDialog(this, ModalDialog).show {
            lifecycleOwner(this@TestEntranceActivity)
            title(text = "User ID")
            // The dialog is prefilled with the current id, and the entered text is trimmed before
            // it is saved.
            simpleInput(prefill = AppConfig.getUserId(), maxLength = 64) { _, text ->
                PreferencesDataStore.put(PreferencesDataStore.USER_ID, text.toString().trim())
            }.positiveButton(res = R.string.ok)
        }
    }

    /** Back to the brand's MQTT server; the app starts again. */
    private fun resetMqttServer() {
        // The default server is switched on and the custom one off, and the custom URI and
        // credentials are blanked.
        PreferencesDataStore.put(PreferencesDataStore.defaultMqttServerEnabled, true)
        PreferencesDataStore.put(PreferencesDataStore.customMqttServerEnabled, false)
        PreferencesDataStore.put(PreferencesDataStore.MQTT_SERVER_URI, "")
        PreferencesDataStore.put(PreferencesDataStore.MQTT_USER_NAME, "")
        PreferencesDataStore.put(PreferencesDataStore.MQTT_PASSWORD, "")
        // The launch intent with NEW_TASK and CLEAR_TASK clears the whole task, this screen
        // included, and starts the app's entry activity again. If no launch intent is found, the
        // settings are still written but nothing restarts.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
