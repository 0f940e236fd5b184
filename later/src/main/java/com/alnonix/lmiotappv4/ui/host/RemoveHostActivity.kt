/*
 * Confirms and removes one host. The Host arrives as a parcelable extra. A button click shows
 * loading and starts the view model's checked removal, while a separate collector of removeStatus
 * hides loading and reacts to the outcome code. Code 1 toasts success, sets RESULT_OK and closes;
 * -2 reports that other users remain; any other code reports failure.
 */
package com.alnonix.lmiotappv4.ui.host

import android.os.Parcelable
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.host.vm.HostDetailViewModel
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * Removes the host ("host") from the account once the user confirms: refused while the host has
 * other users; on success the screen closes with RESULT_OK.
 */
@AndroidEntryPoint(BaseActivity::class)
class RemoveHostActivity : Hilt_RemoveHostActivity() {

    private val viewModel by viewModels<HostDetailViewModel>()

    override fun initView() {
        setContentView(R.layout.activity_remove_host)
        setSupportActionBar(findViewById<AlnonixToolbar>(R.id.toolbar).toolbar)
        setupActionBar()
        setTitle(R.string.host_detail_remove_btn)
    }

    override fun initData() {
        // The cast throws if the "host" extra is missing or not a Host, so every caller must
        // supply one.
        val host = intent.getParcelableExtra<Parcelable>("host") as Host
        findViewById<TextView>(R.id.remove_host_message_tv).text = getString(R.string.host_detail_remove_notice, host.name)
        findViewById<TextView>(R.id.remove_host_btn).onClick {
            showLoading()
            lifecycleScope.launch { HostDetailViewModel.removeHostWithCheck(host, viewModel) }
        }
        lifecycleScope.launch {
            viewModel.removeStatus.collect {
                hideLoading()
                // The cast assumes every emitted status is a Success; any other ApiResult throws
                // here and ends the collecting coroutine.
                when ((it as ApiResult.Success).data) {
                    1 -> {
                        showToast(R.string.host_detail_remove_success)
                        setResult(RESULT_OK)
                        finish()
                    }
                    -2 -> showToast(R.string.host_detail_remove_has_other_user)
                    else -> showToast(R.string.host_detail_remove_failure)
                }
            }
        }
    }
}
