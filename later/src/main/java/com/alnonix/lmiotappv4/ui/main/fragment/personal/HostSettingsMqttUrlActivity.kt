/*
 * Lets the user push an MQTT address setting to one gateway, identified by the hostId extra of the
 * launching intent. initView reads that id, shows a notice naming the gateway and wires the
 * settings button to a confirmation dialog whose positive button asks HostSettingsMqttUrlViewModel
 * to apply the setting. initData collects the view model's mqttUrlResult stream and turns each
 * outcome into a toast, so the request and its feedback meet only through the view model.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivitySettingsHostMqttUrlBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.HostSettingsMqttUrlViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class HostSettingsMqttUrlActivity : Hilt_HostSettingsMqttUrlActivity() {

    private val binding by viewBinding(ActivitySettingsHostMqttUrlBinding::inflate)
    private val viewModel: HostSettingsMqttUrlViewModel by viewModels()

    /** Read first thing in initView (which runs before initData), from the launching intent. */
    lateinit var mHostId: String

    override fun initView() {
        // A missing extra becomes an empty string, which takes the toast-and-finish branch below.
        mHostId = intent.getStringExtra("hostId") ?: ""
        if (mHostId.isEmpty()) {
            showToast("当前没有网关")
            // finish() only schedules the close, so initView keeps running and still sets the
            // layout and wires the button.
            finish()
        }
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        binding.settingsBtn.onClick(800L) {
            MaterialDialog(this).show {
                title(R.string.notice)
                message(text = "是否设置网关的 MQTT 地址")
                positiveButton(R.string.ok) {
                    // Runs only after the user confirms; the outcome arrives later through
                    // mqttUrlResult rather than being returned here.
                    viewModel.setHostMqttUrl(mHostId)
                }
                negativeButton(R.string.cancel)
            }
        }

        // The gateway name uses at most the last six characters of the host id
        val gatewayName = if (mHostId.length >= 6) {
            "LMIOTOS-${mHostId.substring(mHostId.length - 6, mHostId.length)}".uppercase()
        } else {
            "LMIOTOS-${mHostId}".uppercase()
        }
        // For example hostId "ab12cd34ef56" gives LMIOTOS-34EF56 and hostId "a1b2" gives
        // LMIOTOS-A1B2, since uppercase applies to the whole name.
        binding.noticeTv.text = getString(R.string.main_personal_settings_item_host_mqtt_notice, gatewayName)
    }

    override fun initData() {
        lifecycle.coroutineScope.launch {
            // Collection starts once the lifecycle reaches CREATED and is cancelled only when the
            // activity is destroyed, so results are still toasted while it is stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.mqttUrlResult.collect { result ->
                    when (result) {
                        is ApiResult.Failure -> showToast(result.errorMessage())
                        is ApiResult.Success -> showToast(R.string.operation_success)
                    }
                }
            }
        }
    }
}
