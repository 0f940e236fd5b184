/*
 * Shows and edits a host's read-attribute timeout, made of an on/off switch and a whole-number
 * count. initData takes the host id from the intent, collects loaded values into the form, asks
 * the view model to load them, and collects save outcomes as toasts. initView wires the save
 * button, which sends the switch state and the parsed count for the same host.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityHostReadAttrTimeoutSettingsBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.ui.host.vm.HostReadAttrTimeoutSettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class HostReadAttrTimeoutSettingsActivity : Hilt_HostReadAttrTimeoutSettingsActivity() {

    private val binding by viewBinding(ActivityHostReadAttrTimeoutSettingsBinding::inflate)
    private val viewModel: HostReadAttrTimeoutSettingsViewModel by viewModels()
    /**
     * Assigned only in initData from the "hostId" extra; the save handler reads it.
     */
    private lateinit var mHostId: String

    override fun initView() {
        setSupportActionBar(binding.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        binding.saveBtn.onClick(800L) {
            // An empty field makes a tap do nothing, with no message.
            if (binding.editText.text.isNotEmpty()) {
                val time = binding.editText.text.toString().toInt()
                viewModel.saveReadAttrTimeout(mHostId, binding.switchCompat.isChecked, time)
            }
        }
    }

    override fun initData() {
        // Without the extra the screen finishes and returns early, so no collectors start and no
        // load is requested.
        mHostId = intent.getStringExtra("hostId") ?: run {
            finish()
            return
        }
        lifecycleScope.launch {
            // Collection runs while the lifecycle is at least CREATED and stops when the activity
            // is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.readTimeoutResults.collect { result ->
                    when (result) {
                        is ApiResult.Error -> showToast(result.errorMessage())
                        is ApiResult.Success -> {
                            // Loaded values overwrite whatever the user typed; for example, cnt 30
                            // shows as "30".
                            binding.switchCompat.isChecked = result.data.isFlag
                            binding.editText.setText(result.data.cnt.toString())
                        }
                    }
                }
            }
        }
        // The reply arrives through readTimeoutResults, collected above.
        viewModel.loadReadAttrTimeout(mHostId)
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Outcomes of saveReadAttrTimeout arrive here.
                viewModel.resetResults.collect { result ->
                    when (result) {
                        is ApiResult.Error -> showToast(result.errorMessage())
                        is ApiResult.Success -> showToast(R.string.setting_success)
                    }
                }
            }
        }
    }
}
