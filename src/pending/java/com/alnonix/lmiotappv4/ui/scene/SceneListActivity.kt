package com.alnonix.lmiotappv4.ui.scene

import adapter.LmiotItemDecoration
import adapter.SceneAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_common.l8_2
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivitySceneListBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.html.SceneAddActivity
import kotlinx.coroutines.launch
import result.RequestResult
import util.ToastUtil

class SceneListActivity : Hilt_SceneListActivity() {
    override fun initData() {
        binding.apply {
            setSupportActionBar(this.toolbar.toolbar)
            setupActionBar()
            arrayOf<View>(this.toolbar).setSystemBarSizeMarginAndPadding(statusBar = true)
            arrayOf<View>(this.root).setSystemBarSizeMarginAndPadding(ime = true)
            this.recyclerView.layoutManager = LinearLayoutManager(this@SceneListActivity)
            this.recyclerView.addItemDecoration(LmiotItemDecoration(this@SceneListActivity))
            mAdapter = SceneAdapter()
            mAdapter.onItemClick = {}
            mAdapter.onItemLongClick = {}
            this.recyclerView.adapter = mAdapter
            // The spinner started by the pull is cleared by the collectors in initView.
            this.refreshLayout.setOnRefreshListener { viewModel.requestHostList() }
            this.searchEt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every keystroke, so the list is re-filtered as the user types.
                    viewModel.matchScene(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item id 1 must match the case in onOptionsItemSelected.
        menu.add(DEFAULT_FLAG, 1, DEFAULT_FLAG, getString(R.string.scene_add))
            ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu)
        // Returning true makes the menu appear.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                SceneAddActivity.launcher.start(this, mHostId, 1, null, "")
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun initView() {
        val hostId = intent.getStringExtra("hostId")
        // With no host id nothing can be loaded. Finishing and returning keeps mHostId unset and
        // skips every collector below.
        if (hostId == null) {
            ToastUtil.showRes(this, R.string.device_add_host_first)
            finish()
            return
        }
        mHostId = hostId
        viewModel.apply {
            hostIdFlow.h(mHostId)
            // Starts with an empty query, the same state as a cleared search box.
            matchScene("")
            lifecycle.coroutineScope.launch {
                // Collects from CREATED until the activity is destroyed, so results still arrive
                // while it is in the background.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    sceneListResult.collect {
                        when (it) {
                            is RequestResult.Error -> {
                                ToastUtil.showText(this@SceneListActivity, l8_2.D(it))
                            }

                            is RequestResult.Success -> {

                            }
                        }
                        // Runs after both error and success, so the pull-to-refresh spinner always
                        // stops once a result arrives.
                        binding.refreshLayout.isRefreshing = false
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    sceneListFlow.collect {
                        binding.refreshLayout.isRefreshing = false
                        mAdapter.setList(it)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }

            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    errorResult.collect {
                        when (it) {
                            is RequestResult.Error -> {
                                ToastUtil.showText(this@SceneListActivity, l8_2.D(it))
                            }

                            is RequestResult.Success -> {
                                // Refresh every row whose scene id matches the result
                                val ids = it.data
                                mAdapter.data.forEach lit@{ data ->
                                    val item = data as Scene
                                    // Only rows whose id equals the result are refreshed. The id
                                    // is passed as the payload, so the adapter can rebind just
                                    // that part of the row.
                                    if (item.id != ids) return@lit
                                    mAdapter.notifyItemChanged(mAdapter.data.indexOf(data), item.id)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private lateinit var mHostId: String
    /**
     * Assigned in initData. The collectors in initView use it, so it must be set before they emit.
     */
    private lateinit var mAdapter: SceneAdapter

    private val binding: ActivitySceneListBinding by d0_2.e(ActivitySceneListBinding::inflate, this, true)
    private val viewModel: SceneListViewModel by viewModels()

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
