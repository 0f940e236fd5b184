/*
 * Shows one host's scenes in a searchable list. Tapping a scene runs it, a long press offers
 * rename or delete, and the toolbar item opens the add screen. initView reads the host id, hands
 * it to SceneListViewModel and collects three of its flows: request results, the filtered scene
 * list and per-scene action results. initData wires the adapter, pull-to-refresh and the search
 * box to view-model calls. mAdapter is set in initData and read by the collectors, so initData
 * must have run before any flow emits.
 */
package com.alnonix.lmiotappv4.ui.scene

import adapter.SceneAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import toast.showToast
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
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivitySceneListBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.html.SceneAddActivity
import kotlinx.coroutines.launch
import result.ApiResult as RequestResult

@AndroidEntryPoint(BaseActivity::class)
class SceneListActivity : Hilt_SceneListActivity() {
    override fun initData() {
        binding.apply {
            setSupportActionBar(this.toolbar.toolbar)
            setupActionBar()
            setSystemBarSizeMarginAndPadding(this.toolbar, statusMarginTop = true)
            setSystemBarSizeMarginAndPadding(this.root, navPaddingBottom = true)
            this.recyclerView.layoutManager = LinearLayoutManager(this@SceneListActivity)
            this.recyclerView.addItemDecoration(ListDividerDecoration(this@SceneListActivity))
            mAdapter = SceneAdapter()
            // A tap runs the scene, and a long press opens the rename/delete dialog built in
            // showSceneSettings.
            mAdapter.onItemClick = { viewModel.runScene(it) }
            mAdapter.onItemLongClick = { showSceneSettings(it) }
            this.recyclerView.adapter = mAdapter
            // Pull-to-refresh only asks the view model to reload. The spinner is cleared by the
            // sceneListResult and sceneListFlow collectors.
            this.refreshLayout.setOnRefreshListener { viewModel.requestHostList() }
            this.searchEt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke re-filters the list by calling matchScene with the box's
                    // full current text.
                    viewModel.matchScene(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item id 1 is what onOptionsItemSelected matches. DEFAULT_FLAG (0) serves as both the
        // group and the order.
        menu.add(DEFAULT_FLAG, 1, DEFAULT_FLAG, getString(R.string.scene_add))
            ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu)
        // Returning true makes the menu display.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                // Opens the add screen for this activity's host, so mHostId must already be set by
                // initView.
                SceneAddActivity.start(this, mHostId, 1, null, "")
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun initView() {
        val hostId = intent.getStringExtra("hostId")
        // Without a host id the screen closes. The return skips the mHostId assignment and every
        // collector, so nothing reads the lateinit field.
        if (hostId == null) {
            showToast(R.string.device_add_host_first)
            finish()
            return
        }
        mHostId = hostId
        viewModel.apply {
            hostIdFlow.value = mHostId
            // Starts with an empty query, the same value the text watcher sends when the box is
            // cleared.
            matchScene("")
            lifecycle.coroutineScope.launch {
                // Collection runs only while the lifecycle is at least CREATED and is cancelled
                // below that state.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    sceneListResult.collect {
                        when (it) {
                            is RequestResult.Error -> {
                                showToast(it.errorMessage())
                            }

                            is RequestResult.Success -> {

                            }
                        }
                        // Any outcome, error or success, ends the refresh spinner.
                        binding.refreshLayout.isRefreshing = false
                    }
                }
            }
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    sceneListFlow.collect {
                        binding.refreshLayout.isRefreshing = false
                        // Each emitted list replaces the adapter's items wholesale.
                        mAdapter.setItems(it)
                    }
                }
            }

            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    errorResult.collect {
                        when (it) {
                            is RequestResult.Error -> {
                                showToast(it.errorMessage())
                            }

                            is RequestResult.Success -> {
                                // Refresh every row whose scene id matches the result
                                val ids = it.data
                                mAdapter.data.forEach lit@{ data ->
                                    val item = data as Scene
                                    // The result data is compared directly with each scene's id,
                                    // so only rows whose id equals it are refreshed.
                                    if (item.id != ids) return@lit
                                    // Passing the id as a payload asks the adapter for a partial
                                    // rebind of that row. indexOf returns the first equal
                                    // element's position.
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
    private lateinit var mAdapter: SceneAdapter

    private val binding: ActivitySceneListBinding by viewBinding(ActivitySceneListBinding::inflate)
    private val viewModel: SceneListViewModel by viewModels()

    /** A long press: the scene's settings, rename or delete. */
    private fun showSceneSettings(scene: Scene) {
        MaterialDialog(this).show {
            title(text = scene.name)
            // Index 0 is "rename". Any other index, here only 1, is "delete".
            listItems(items = listOf(getString(R.string.rename), getString(R.string.delete))) { _, index, _ ->
                if (index == 0) MaterialDialog(this@SceneListActivity).show {
                    title(R.string.rename)
                    // The new name is trimmed before it is sent, so "  Home " becomes "Home".
                    simpleInput(prefill = scene.name) { _, name -> viewModel.renameScene(scene, name.toString().trim()) }
                    negativeButton(R.string.cancel)
                } else MaterialDialog(this@SceneListActivity).show {
                    title(R.string.notice)
                    message(text = getString(R.string.delete_content, scene.name))
                    // Deletion happens only from the positive button. Cancel just dismisses the
                    // dialog.
                    positiveButton(R.string.delete) { viewModel.deleteScene(scene) }
                    negativeButton(R.string.cancel)
                }
            }
        }
    }

    companion object {
        /**
         * Used as both the group id and the order of the add-scene menu item.
         */
        const val DEFAULT_FLAG = 0
    }
}
