/*
 * Lets the user edit and save the shortcut list of one host. initData reads the host id from the
 * intent, passes it to the view model, and collects two flows. Each shortcutsFlow emission
 * replaces the adapter's list, and each refreshFlow emission shows a "saved" toast. initView
 * attaches an ItemTouchHelper built from the same adapter that the RecyclerView shows.
 * adapter.items is therefore the working copy that the menu actions clear or save.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityEditShortcutBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.EditShortcutViewModel
import adapters.ShortcutAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import androidx.lifecycle.repeatOnLifecycle
import touch.ItemTouchCallback
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class EditShortcutActivity : Hilt_EditShortcutActivity() {
    private val binding by viewBinding(ActivityEditShortcutBinding::inflate)
    private val adapter by unsafeLazy { ShortcutAdapter() }
    private val viewModel by viewModels<EditShortcutViewModel>()
    /**
     * Read by the complete action, so it throws if that action runs before initData has assigned
     * it.
     */
    private lateinit var mHostId: String

    override fun initView() {
        setSupportActionBar(binding.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@EditShortcutActivity)
            adapter = this@EditShortcutActivity.adapter
            // The touch callback and the list share one adapter instance, so touch edits land in
            // adapter.items, which is what gets saved.
            ItemTouchHelper(ItemTouchCallback(this@EditShortcutActivity.adapter)).attachToRecyclerView(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_shortcut, menu)
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_complete -> {
                // Sends the adapter's list as it stands now, including any reordering or clearing.
                viewModel.saveShortcutItems(mHostId, adapter.items)
            }

            R.id.menu_remove_all -> {
                // Clearing only changes the local list; nothing is stored until complete is
                // chosen.
                adapter.items.clear()
                adapter.notifyDataSetChanged()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // If the hostId extra is missing, the activity closes and returns before any flow is
        // collected.
        mHostId = intent.getStringExtra("hostId") ?: run { finish(); return }
        viewModel.hostIdState.value = mHostId
        lifecycleScope.launch {
            // Collection stops when the activity is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.shortcutsFlow.collect {
                    // Copies into a fresh ArrayList so that later clearing does not alter the
                    // emitted list.
                    adapter.items = ArrayList<HomeItem>().apply { addAll(it) }
                    adapter.notifyDataSetChanged()
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.refreshFlow.collect {
                    showToast(R.string.edit_shortcut_save_completed)
                }
            }
        }
    }
}
