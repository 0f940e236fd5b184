/*
 * Shows operation records for one host. It reads a host id from the launching intent, passes it to
 * the view model, and fills a divider-separated list from the view model's record stream. Two
 * buttons open single-choice dialogs that list devices or automations, and picking an item asks
 * the view model for that item's records. Each stream is collected while the activity is at least
 * CREATED. Each device or automation emission rebinds its button's click handler, so the dialog
 * always reflects the latest list.
 */
package com.alnonix.lmiotappv4.ui.test

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityTestDeviceRecordsBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import kotlinx.coroutines.launch
import recycler.RecordAdapter

@AndroidEntryPoint(BaseActivity::class)
class TestDeviceRecordsActivity : Hilt_TestDeviceRecordsActivity() {

    companion object {
        const val INDEX_DEFAULT = 0
    }

    private val mViewBinding: ActivityTestDeviceRecordsBinding by viewBinding(ActivityTestDeviceRecordsBinding::inflate)

    private val adapter = RecordAdapter()

    private val viewModel by viewModels<TestViewModel>()

    private lateinit var mHostId: String

    override fun initView() {
        with(mViewBinding) {
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
            setSupportActionBar(toolbar.toolbar)
            setTitle("操作记录")
            recyclerView.addItemDecoration(ListDividerDecoration(this@TestDeviceRecordsActivity))
            recyclerView.adapter = adapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter when the activity is destroyed lets the RecyclerView release it
        // and its view holders.
        mViewBinding.recyclerView.adapter = null
    }

    override fun initData() {
        val host = intent.getStringExtra("hostId")
        // A missing extra becomes an empty string, so the lateinit field is always set before
        // queryRecords reads it below.
        mHostId = host ?: ""
        viewModel.hostIdFlow.value = mHostId
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // An empty device list skips rebinding, so the button keeps whatever handler an
                // earlier non-empty emission set, or none.
                viewModel.deviceResults.collect { devices ->
                    if (devices.isEmpty()) return@collect
                    with(mViewBinding) {
                        deviceBtn.onClick(800L) {

                            // The names are mapped in the same order as devices, so a dialog index
                            // picks the matching device entity.
                            val list = devices.map { deviceEntity ->
                                deviceEntity.deviceName
                            }

                            MaterialDialog(this@TestDeviceRecordsActivity).show {
                                lifecycleOwner(this@TestDeviceRecordsActivity)
                                title(text = "选择设备")
                                listItems(items = list) { _, index, _ ->
                                    viewModel.queryDeviceRecords(devices[index])
                                }
                                positiveButton(R.string.ok)
                            }

                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Unlike devices, an empty automation list is not skipped, so the button then
                // opens a dialog with no items.
                viewModel.autoResults.collect { autos ->

                    val listAutoName = autos.map { entity ->
                        entity.name
                    }

                    with(mViewBinding) {
                        autoBtn.onClick(800L) {
                            MaterialDialog(this@TestDeviceRecordsActivity).show {
                                lifecycleOwner(this@TestDeviceRecordsActivity)
                                title(text = "选择自动化")
                                listItems(items = listAutoName) { _, index, _ ->
                                    viewModel.queryAutoRecords(autos[index])
                                }
                                positiveButton(R.string.ok)
                            }
                        }
                    }
                }
            }
        }
        // This runs in the view model's scope, so the query is tied to the view model's lifetime
        // rather than the activity's lifecycle.
        viewModel.viewModelScope.launch {
            viewModel.queryRecords(mHostId)
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each emitted record list goes to the adapter, including results from the device
                // and automation queries.
                viewModel.recordResults.collect {
                    adapter.setList(it)
                }
            }
        }
    }
}
