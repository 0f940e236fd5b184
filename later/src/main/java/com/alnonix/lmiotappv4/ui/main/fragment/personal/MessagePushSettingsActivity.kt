/*
 * Shows two push-message switches for one host, one for host config messages and one for host
 * update messages, and keeps each in step with the server. initData reads the host id, starts
 * collectors on the view model's three result flows, then requests the current config behind a
 * loading dialog. The config result sets both switches and records each value as the server's
 * state. A switch change sends a request only when it differs from that state. Success makes the
 * requested value the new server state, and failure puts the switch back.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.setOnDebouncedCheckedChangeListener
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityMessagePushSettingsBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.MessagePushSettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class MessagePushSettingsActivity : Hilt_MessagePushSettingsActivity() {

    private val binding by viewBinding(ActivityMessagePushSettingsBinding::inflate)
    private val viewModel by viewModels<MessagePushSettingsViewModel>()

    /**
     * Taken from the "hostId" intent extra; the `!!` throws if the extra is absent, so the screen
     * cannot open without it.
     */
    private lateinit var mHostId: String

    // Last state the server is known to hold, and the state sent by the latest request.
    private var hostSettingsServerState = false
    private var hostSettingsRequested = false
    private var hostUpdateServerState = false
    private var hostUpdateRequested = false

    override fun initData() {
        mHostId = intent.getStringExtra("hostId")!!
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // For each item, objType must match "hostconfig" or "hostupdate" exactly, since
                // ignoreCase is false, and only an exact "yes" msgConfig counts as enabled. Any
                // other value, including null, turns the switch off. Items of other types are
                // ignored, and if a type repeats, the last item wins. The server state is stored
                // before isChecked is set, so a listener fired by that change sees no difference
                // and sends nothing.
                viewModel.configListResult.collect {
                    when(it) {
                        is ApiResult.Failure -> {
                            this@MessagePushSettingsActivity.showToast(it.errorMessage())
                        }
                        is ApiResult.Success -> {
                            it.data.forEach { item ->
                                val enabled = "yes".equals(item.msgConfig, false)
                                if ("hostconfig".equals(item.objType, false)) {
                                    hostSettingsServerState = enabled
                                    binding.hostSettingsSwitchCompat.isChecked = enabled
                                }
                                if ("hostupdate".equals(item.objType, false)) {
                                    hostUpdateServerState = enabled
                                    binding.hostUpdateSwitchCompat.isChecked = enabled
                                }
                            }
                        }
                    }

                    // Runs after both success and failure, so the dialog shown below closes
                    // whatever the load returns.
                    dismissLoadingDialog()
                }
            }
        }

        viewModel.viewModelScope.launch {
            viewModel.loadConfig(mHostId)
        }
        showLoadingDialog("")

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // On failure, the switch is set back to the server state, which equals it, so the
                // listener sends no new request.
                viewModel.settingsResult.collect {
                    when(it) {
                        is ApiResult.Failure -> {
                            this@MessagePushSettingsActivity.showToast(it.errorMessage())
                            // Switch goes back to the server's state when the request fails
                            binding.hostSettingsSwitchCompat.isChecked = hostSettingsServerState
                        }
                        is ApiResult.Success -> {
                            // Example: the server state is off and the user turns the switch on,
                            // so requested is true. On success the server state becomes true, and
                            // a later switch-off then differs and is sent.
                            hostSettingsServerState = hostSettingsRequested
                            this@MessagePushSettingsActivity.showToast(R.string.setting_success)
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.updateResult.collect {
                    when(it) {
                        is ApiResult.Failure -> {
                            this@MessagePushSettingsActivity.showToast(it.errorMessage())
                            // Switch goes back to the server's state when the request fails
                            binding.hostUpdateSwitchCompat.isChecked = hostUpdateServerState
                        }
                        is ApiResult.Success -> {
                            hostUpdateServerState = hostUpdateRequested
                            this@MessagePushSettingsActivity.showToast(R.string.setting_success)
                        }
                    }
                }
            }
        }
    }

    override fun initView() {
        setSupportActionBar(binding.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        // Seeds the compared state from the layout's switch values, so the listeners have a
        // baseline before the config result arrives.
        hostSettingsServerState = binding.hostSettingsSwitchCompat.isChecked
        hostUpdateServerState = binding.hostUpdateSwitchCompat.isChecked

        // The lambda reads isChecked when it runs, after the 800 ms debounce. If the user flips
        // the switch back to the server state within the window, no request is sent.
        binding.hostSettingsSwitchCompat.setOnDebouncedCheckedChangeListener(800L) {
            val checked = binding.hostSettingsSwitchCompat.isChecked
            if (checked != hostSettingsServerState) {
                hostSettingsRequested = checked
                viewModel.viewModelScope.launch {
                    viewModel.settingsPush(mHostId, checked)
                }
            }
        }

        // Same pattern as the settings switch, but it records hostUpdateRequested and calls
        // updatePush, whose result reaches the updateResult collector.
        binding.hostUpdateSwitchCompat.setOnDebouncedCheckedChangeListener(800L) {
            val checked = binding.hostUpdateSwitchCompat.isChecked
            if (checked != hostUpdateServerState) {
                hostUpdateRequested = checked
                viewModel.viewModelScope.launch {
                    viewModel.updatePush(mHostId, checked)
                }
            }
        }
    }
}
