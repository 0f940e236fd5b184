/*
 * Shows a device's records in a list, in one of two modes picked by the recordType extra. Type 4
 * is lock mode: it uses NBLockAdapter, loads lock users and pending names, and lets a tap rename a
 * lock user. Any other type uses RecordTypeAdapter and loads records with a loading dialog.
 * initView reads the extras written by newIntent and builds the matching adapter. initData starts
 * collectors on the view model's flows, which fill the adapters, update the count text and clear
 * the refresh spinner. The records list and pendingName carry state from the collectors and the
 * dialog back to later results.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.databinding.ActivityRecordBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.RecordViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlin.properties.Delegates
import lock.NBLockAdapter
import record.RecordTypeAdapter
import result.ApiResult
import toast.showToast

/**
 * Hilt generates Hilt_RecordActivity as a subclass of BaseActivity, and this class extends that
 * generated base.
 */
@AndroidEntryPoint(BaseActivity::class)
class RecordActivity : Hilt_RecordActivity() {

    private val binding by viewBinding(ActivityRecordBinding::inflate)

    private val viewModel: RecordViewModel by viewModels()

    /**
     * Assigned only in the recordType 4 branch of initView, so any code that reads it relies on
     * that branch having run.
     */
    private lateinit var mNBAdapter: NBLockAdapter

    private lateinit var mHostId: String
    private lateinit var mTitle: String
    private lateinit var mDeviceType: String
    private lateinit var mId: String
    /**
     * Assigned only in the non-lock branch of initView.
     */
    private lateinit var mAdapter: RecordTypeAdapter
    /**
     * Delegates.notNull throws if this is read before initView assigns it.
     */
    private var mRecordType: Int by Delegates.notNull()
    /**
     * Holds the label typed in the rename dialog until textResult succeeds. It is then stored in
     * nameMap under the key that the result returns.
     */
    private var pendingName: String = ""
    /**
     * The last successful hostRecordsResult list. Item clicks index into it by adapter position,
     * so it must match what mNBAdapter is showing.
     */
    private var records: List<Record> = emptyList()

    /**
     * The result does not come back from this call. It arrives later through recordsResult, whose
     * collector fills the list and dismisses the loading dialog.
     */
    private fun loadRecords() {
        viewModel.viewModelScope.launch {
            viewModel.loadRecords(mHostId, mId)
        }
    }

    /**
     * Two separate coroutines so the two requests run at the same time. Their results arrive
     * through lockUsersResult and pendingFlow.
     */
    private fun loadLockData() {
        viewModel.viewModelScope.launch {
            viewModel.loadLockUsers(mHostId, mId)
        }
        viewModel.viewModelScope.launch {
            viewModel.loadPending(mHostId, mId)
        }
    }

    override fun initView() {
        // A missing extra falls back to "", or to 0 for recordType. So a bare intent still opens
        // the screen, and type 0 takes the non-lock branch.
        mHostId = intent.getStringExtra("hostId") ?: ""
        mTitle = intent.getStringExtra("title") ?: ""
        mDeviceType = intent.getStringExtra("deviceType") ?: ""
        mId = intent.getStringExtra("id") ?: ""
        mRecordType = intent.getIntExtra("recordType", 0)
        setSupportActionBar(binding.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.recyclerView, navPaddingBottom = true)
        title = mTitle
        binding.recordCountTv.text = getString(R.string.record_count, 0)
        if (mRecordType == 4) {
            mNBAdapter = NBLockAdapter()
            binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.recyclerView.adapter = mNBAdapter
            // i is the tapped position, used to look up the record in records. The record's name
            // is passed to changeNBLockName together with the typed text, and the text is also
            // kept in pendingName.
            mNBAdapter.onItemClick = { _, i ->
                val record = records[i]
                val hostId = mHostId
                val name = record.name
                // Ask for a new label of the lock user
                val dialog = MaterialDialog(this, ModalDialog)
                dialog.lifecycleOwner(this)
                dialog.title(R.string.device_lock_label)
                dialog.message(text = getString(R.string.device_lock_label_notice, name))
                val inputDialog = dialog.simpleInput(callback = { _, text ->
                    val input = text.toString()
                    pendingName = input
                    viewModel.viewModelScope.launch { viewModel.changeNBLockName(hostId, name, input) }
                })
                inputDialog.positiveButton(R.string.ok)
                inputDialog.negativeButton(R.string.cancel)
                inputDialog.show()
            }
            // No loading dialog is shown in this branch. The only dismissLoadingDialog call is in
            // the recordsResult collector.
            loadLockData()
        } else {
            mAdapter = RecordTypeAdapter().apply {
                deviceType = mDeviceType
                recordType = mRecordType
            }
            binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.recyclerView.adapter = mAdapter
            // Dismissed by the recordsResult collector on either success or failure.
            showLoadingDialog("")
            loadRecords()
        }
        // A pull-to-refresh in either mode calls refresh.
        binding.swipeRefreshLayout.setOnRefreshListener { refresh() }
    }

    /**
     * Sends the same request as loadRecords but shows no loading dialog. The spinner is cleared by
     * the collector that receives the result.
     */
    private fun refresh() {
        viewModel.viewModelScope.launch {
            viewModel.loadRecords(mHostId, mId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume, with the activity as owner. Any status change for mId
        // triggers a reload.
        DeviceStatusManager.addDeviceListener(this, mId) { _, _ ->
            refresh()
        }
    }

    /**
     * Each result replaces the whole list or name map, so the adapter is redrawn in full.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // repeatOnLifecycle(CREATED) keeps each collector running from creation until the
        // lifecycle drops below CREATED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The emitted map replaces the adapter's names outright, then the list is
                // reloaded.
                viewModel.pendingFlow.collect {
                    mNBAdapter.nameMap = it
                    refresh()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Both outcomes fall through to stop the spinner and dismiss the loading dialog.
                viewModel.recordsResult.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(it.errorMessage())
                        // mAdapter exists only off the lock branch (a lock's refresh lands here too)
                        is ApiResult.Success -> if (mRecordType != 4) {
                            val recordList = it.data
                            mAdapter.records = recordList
                            binding.recordCountTv.text = getString(R.string.record_count, recordList.size)
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                    binding.swipeRefreshLayout.isRefreshing = false
                    dismissLoadingDialog()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The stored list is the one item clicks index into.
                viewModel.hostRecordsResult.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(it.errorMessage())
                        is ApiResult.Success -> {
                            records = it.data
                            binding.recordCountTv.text = getString(R.string.record_count, records.size)
                            mNBAdapter.records = records
                            mNBAdapter.notifyDataSetChanged()
                        }
                    }
                    // The lock branch shows no loading dialog, so only the spinner is stopped
                    // here.
                    binding.swipeRefreshLayout.isRefreshing = false
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.lockUsersResult.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(it.errorMessage())
                        is ApiResult.Success -> {
                            val data = it.data
                            // An empty result leaves the existing nameMap alone, for example one
                            // set from pendingFlow.
                            if (data.isNotEmpty()) {
                                val map = HashMap<String, String>()
                                // Duplicate codes keep the last name. For example, codes A, B, A
                                // map A to the third entry's name.
                                data.forEach { p -> map[p.code] = p.name }
                                mNBAdapter.nameMap = map
                                mNBAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // it.data is used as the nameMap key. For example, data "A1" with pendingName
                // "Front" sets nameMap["A1"] to "Front".
                viewModel.textResult.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(it.errorMessage())
                        is ApiResult.Success -> {
                            showToast(R.string.setting_success)
                            mNBAdapter.nameMap[it.data] = pendingName
                            mNBAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * These keys must match the ones read in initView, or the values fall back to their
         * defaults.
         */
        fun newIntent(context: Context, recordType: Int, hostId: String, id: String, deviceType: String, title: String): Intent {
            return Intent(context, RecordActivity::class.java).apply {
                putExtra("recordType", recordType)
                putExtra("hostId", hostId)
                putExtra("id", id)
                putExtra("deviceType", deviceType)
                putExtra("title", title)
            }
        }

        /**
         * Starts the activity with the intent from newIntent and adds no flags.
         */
        fun start(context: Context, recordType: Int, hostId: String, id: String, deviceType: String, title: String) {
            context.startActivity(newIntent(context, recordType, hostId, id, deviceType, title))
        }
    }
}
