/*
 * Lists the hosts from HostListViewModel and opens HomeSettingsActivity for a tapped host, or
 * DeviceHostAddActivity from the add button. initView sets up the toolbar, system-bar spacing,
 * RecyclerView and click handlers. initData collects the view model's host flow and gives each
 * emission to both the activity's hostList field and the adapter.
 */
package com.alnonix.lmiotappv4.ui.host

import adapter.HostAdapter
import decoration.ListDividerDecoration
import android.annotation.SuppressLint
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import click.onClick
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.databinding.ActivityHostListBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.device.add.DeviceHostAddActivity
import com.alnonix.lmiotappv4.ui.host.vm.HostListViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.home.HomeSettingsActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class HostListActivity : Hilt_HostListActivity() {

    private val binding: ActivityHostListBinding by viewBinding(ActivityHostListBinding::inflate)

    private val adapter by unsafeLazy { HostAdapter() }

    private val viewModel: HostListViewModel by viewModels()

    /**
     * Assigned only by the collector in initData and unassigned until the flow first emits; it
     * must stay the same list as adapter.hosts because taps index into it.
     */
    private lateinit var hostList: List<Host>

    override fun initView() {
        setSupportActionBar(binding.toolbar)
        setupActionBar()

        with(binding) {
            setSystemBarSizeMarginAndPadding(appbarLayout, statusPaddingTop = true)

            setSystemBarSizeMarginAndPadding(
                root,
                navPaddingBottom = true,
            )

            recyclerView.addItemDecoration(ListDividerDecoration(this@HostListActivity))
            recyclerView.layoutManager = LinearLayoutManager(this@HostListActivity)
            recyclerView.adapter = adapter

            // The adapter position is used directly as an index into hostList, so tapping the
            // third row sends hostList[2] as the "host" extra.
            adapter.onItemClick = { _, position ->
                startActivity(
                    Intent(
                        this@HostListActivity,
                        HomeSettingsActivity::class.java
                    ).apply {
                        putExtra(
                            "host",
                            hostList[position]
                        )
                    })
            }

            addHostButton.onClick(800L) {
                startActivity(Intent(this@HostListActivity, DeviceHostAddActivity::class.java))
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        with(viewModel) {
            // Collect the host list while the activity is at least CREATED
            lifecycle.coroutineScope.launch {
                // repeatOnLifecycle cancels this block when the lifecycle drops below CREATED and
                // starts it again when CREATED is reached.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Inside with(viewModel) this hostList is the view model's flow; the activity
                    // field needs the this@HostListActivity qualifier.
                    hostList.collect {
                        this@HostListActivity.hostList = it
                        adapter.hosts = this@HostListActivity.hostList
                        // Every emission redraws the whole list because no diff is computed, hence
                        // the NotifyDataSetChanged lint suppression.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {

        const val defaultCode = 0

    }

}
