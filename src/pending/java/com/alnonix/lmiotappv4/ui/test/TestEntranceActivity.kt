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
import callbacks.AutoSelectCallback
import callbacks.DebugEnableListener
import callbacks.PasswordInputCallback
import callbacks.ResetConfirmCallback
import callbacks.SceneSelectCallback
import callbacks.UrlInputCallback
import click.clickTrigger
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
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.model.Scene
import config.AppConfig
import dagger.hilt.android.AndroidEntryPoint
import datastore.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listeners.H5DebugListener
import toast.ToastUtils
import update.UpdateCallback
import update.UpdateException
import update.UpdateResult
import update.Updater

@AndroidEntryPoint
class TestEntranceActivity : BaseActivity() {

    private val binding by viewBindings(ActivityTestEnteranceBinding::inflate)

    private val viewModel by viewModels<TestViewModel>()

    lateinit var mHostId: String

    @Inject
    lateinit var mUpdater: Updater

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, top = true)
        setSystemBarSizeMarginAndPadding(binding.root, paddingBottom = true)

        setupToolbar(binding.toolbar.toolbar)
        enableToolbarBack()
        setTitle("测试(请不要随意设置)")

        // Masking example: "mqtt.example.com:1883" becomes "mqtt.example**". Only ports written as
        // ":1883" are hidden. ".cn" is replaced anywhere in the address, not only at the end.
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
            // trim = false, so leading and trailing spaces count as part of the admin password.
            onClick {
                MaterialDialog(this@TestEntranceActivity, ModalDialog).show {
                    lifecycleOwner(this@TestEntranceActivity)
                    title(text = "输入管理员密码")
                    simpleInput(
                        hint = "",
                        longMaxLength = 100,
                        required = true,
                        trim = false,
                        loadCallback = PasswordInputCallback(this@TestEntranceActivity)
                    ).positiveButton(res = R.string.ok)
                }
            }
        }

        binding.debugEnableCb.setOnCheckedChangeListener(DebugEnableListener())
        lifecycleScope.launch {
            // An unset preference (null) means debugging is off. The value is applied to both the
            // checkbox and the process-wide WebView debugging flag.
            PreferencesDataStore.observe(PreferencesDataStore.WEB_DEBUG_ENABLE).collect {
                val res = it ?: false
                // When the value actually changes, setting isChecked here also invokes
                // H5DebugListener, which is attached below.
                binding.h5DebugCb.isChecked = res
                WebView.setWebContentsDebuggingEnabled(res)
            }
        }
        binding.h5DebugCb.setOnCheckedChangeListener(H5DebugListener(context = this@TestEntranceActivity))

        // Type 1 is scene, 2 is auto and 3 is device plugin. This matches the stored-URL keys
        // chosen in showUrlInputDialog.
        binding.sceneTestBtn.clickTrigger(delay = 800) {
            showUrlInputDialog(
                type = 1,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8082"
            )
        }
        binding.autoTestBtn.clickTrigger(delay = 800) {
            showUrlInputDialog(
                type = 2,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8082"
            )
        }
        binding.sceneDetailTestBtn.clickTrigger(delay = 800) {
            launchDetailTest(1)
        }
        binding.autoDetailTestBtn.clickTrigger(delay = 800) {
            launchDetailTest(2)
        }
        binding.addDeviceTestBtn.clickTrigger(delay = 800) {
            showUrlInputDialog(
                type = 3,
                hasDetail = false,
                defaultUrl = "http://192.168.2.130:8083"
            )
        }
        binding.settingsMqttConfigBtn.clickTrigger(delay = 800) {
            Intent(this@TestEntranceActivity, TestMqttConfigActivity::class.java)
                .putExtras(bundleOf())
                .apply { startActivity(this) }
        }
        binding.resetMqttConfigBtn.clickTrigger(delay = 800) {
            MaterialDialog(this@TestEntranceActivity, ModalDialog).show {
                lifecycleOwner(this@TestEntranceActivity)
                message(text = "是否重置服务器配置信息")
                positiveButton(res = R.string.ok, click = ResetConfirmCallback(this@TestEntranceActivity))
                negativeButton(res = R.string.cancel)
            }
        }
        binding.monitoringDataReportBtn.clickTrigger(delay = 800) {
            Intent(this@TestEntranceActivity, TestMonitorDateReportActivity::class.java)
                .apply { putExtra("hostId", mHostId) }
                .run { startActivity(this) }
        }
        binding.operationRecordBtn.clickTrigger(delay = 800) {
            Intent(this@TestEntranceActivity, TestDeviceRecordsActivity::class.java)
                .apply { putExtra("hostId", mHostId) }
                .run { startActivity(this) }
        }
        binding.checkFirUpdateBtn.clickTrigger(delay = 800) {
            // Both the error and the result path dismiss the loading dialog. Any new callback
            // branch must dismiss it as well.
            showLoading()
            mUpdater.checkUpdate(this@TestEntranceActivity, "FIR", object : UpdateCallback {
                override fun onError(e: UpdateException) {
                    dismissLoadingDialog()
                    ToastUtils.show(this@TestEntranceActivity, e.message)
                }

                override fun onResult(result: UpdateResult) {
                    dismissLoadingDialog()
                }
            })
        }
        binding.checkLastCrashBtn.clickTrigger(delay = 800) {
            // The outcome is not returned here. It arrives through roomLiveData, which initData
            // collects and shows as a dialog.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.checkLastCrash()
            }
        }
    }

    /**
     * A cancelled mUpdater.scope stays cancelled, so nothing launched in it afterwards will run.
     * Clearing listeners drops callbacks such as the one passed to checkUpdate, so they cannot
     * reach this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mUpdater.scope.cancel()
        mUpdater.listeners.clear()
        mUpdater.requests.clear()
    }

    override fun initData() {
        // Reading mHostId before this assignment throws, because it is lateinit. The config text
        // in initView also reads it. A missing "hostId" extra becomes an empty string, which the
        // detail tests and the record screens then receive.
        mHostId = intent.getStringExtra("hostId") ?: ""

        viewModel.apply {
            lifecycle.coroutineScope.launch {
                // With CREATED, collection lasts until the activity is destroyed. Every emission
                // opens a new dialog, so repeated emissions stack dialogs.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    roomLiveData.collect {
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
                    // autoLiveData goes to type 1, which reads only list. sceneLiveData goes to
                    // type 2, which reads only autoList.
                    autoLiveData.collect {
                        showSelectionDialog(1, list = it)
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    sceneLiveData.collect {
                        showSelectionDialog(2, autoList = it)
                    }
                }
            }
        }
    }

    private fun launchDetailTest(type: Int) {
        when (type) {
            1 -> {
                // The host id is copied when the button is clicked, so the launched coroutine uses
                // that value.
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
            // Scene and auto tests share one stored URL, and the device plugin test has its own.
            // Any other type starts from an empty field.
            1, 2 -> PreferencesDataStore.read(PreferencesDataStore.SCENE_TEST_URL) as String
            3 -> PreferencesDataStore.read(PreferencesDataStore.DEVICE_PLUGIN_TEST_URL) as String
            else -> ""
        }
        MaterialDialog(this, ModalDialog).show {
            lifecycleOwner(this@TestEntranceActivity)
            title(text = "输入测试 HTML 地址")
            simpleInput(
                hint = defaultUrl,
                defaultValue = url,
                longMaxLength = 100,
                required = true,
                trim = true,
                loadCallback = UrlInputCallback(defaultUrl, type, this@TestEntranceActivity, hasDetail, scene, auto)
            ).positiveButton(res = R.string.ok)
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
        // The branch is chosen by type alone. A list passed in the other parameter is ignored, and
        // the function returns without a dialog.
        when (type) {
            1 -> {
                title = "选择情景"
                // Null or empty lists show no dialog at all.
                if (list.isNullOrEmpty()) {
                    return
                }
                names = list.map { it.name }
                selection = SceneSelectCallback(this, type, list)
            }

            2 -> {
                title = "选择自动化"
                if (autoList.isNullOrEmpty()) {
                    return
                }
                names = autoList.map { it.name }
                selection = AutoSelectCallback(this, type, autoList)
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
}
