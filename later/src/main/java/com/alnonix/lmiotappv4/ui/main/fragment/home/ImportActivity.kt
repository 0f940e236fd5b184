/*
 * Shows the items that can be imported into a host's home page or into one area, and hands the
 * checked ones to ImportViewModel when the complete menu entry is tapped. start packs host id,
 * flag and area into the intent. initView reads them back, seeds the view model's flows, and
 * collects either the not-in-area or the not-in-home list into the adapter, depending on the flag.
 * onOptionsItemSelected sends checked rows to saveItems, importDefault or importToArea, and one
 * collector on importResultFlow reports the outcome. showPlaceholder is shared by the list
 * collector and the menu handler and decides whether a type-3 "default" header row sits at index
 * 0.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import adapter.ImportAdapter
import decoration.ListDividerDecoration as ImportItemDecoration
import android.annotation.SuppressLint
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityImportBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.base.BaseActivity
import item.HomeImportItem
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.ImportViewModel
import dagger.hilt.android.AndroidEntryPoint
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast
import kotlin.properties.Delegates

/**
 * @desc ：导入界面
 */
@AndroidEntryPoint(BaseActivity::class)
class ImportActivity : Hilt_ImportActivity() {

    companion object {
        fun start(
            flag: Int,
            context: FragmentActivity,
            area: Area?,
            hostId: String
        ) {
            // The extra keys here must match the ones initView reads; area is read back with
            // getSerializableExtra.
            val intent = Intent(context, ImportActivity::class.java)
            intent.putExtra("hostId", hostId)
            intent.putExtra("flag", flag)
            intent.putExtra("area", area)
            context.startActivity(intent)
        }
    }

    private val binding by viewBinding(ActivityImportBinding::inflate)
    private val adapter by unsafeLazy {
        ImportAdapter()
    }
    private val viewModel by viewModels<ImportViewModel>()

    private lateinit var mHostId: String
    /**
     * Reading this before initView assigns it throws IllegalStateException.
     */
    private var mFlag: Int by Delegates.notNull()
    /**
     * While true, every home-list emission gets a type-3 header inserted at index 0.
     */
    private var showPlaceholder = true

    /**
     * 导入完成区域
     */
    private var area: Area? = null

    override fun initData() {
        binding.apply {
            // toolbar
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)

            // 初始化列表
            recyclerView.addItemDecoration(ImportItemDecoration(this@ImportActivity))
            recyclerView.adapter = adapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.complete, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_complete) {
            if (adapter.items.isNotEmpty()) {
                // Only checked rows of type 1 are imported; the !! throws if such a row has a null
                // item.
                val homeItems =
                    adapter.items.filter { it.checked && it.type == 1 }
                        .map { i -> i.item!! }

                // Flags 1, 5 and 6 import into the home page; flags 3 and 4 import into the area
                // passed in the intent.
                if (mFlag == 1 || mFlag == 6 || mFlag == 5) {
                    // 默认导入
                    val items = adapter.items
                    // A checked type-3 row at index 0 is the header added by initView, so checking
                    // it requests the default import.
                    if (items.isNotEmpty() && items[0].type == 3 &&
                        items[0].checked
                    ) {
                        lifecycleScope.launch {
                            importDefault()
                        }
                        // 摈弃'默认'文字
                        showPlaceholder = false
                        // showPlaceholder is cleared before the row is removed so that later
                        // emissions of notInHomeItemsFlow do not put the header back.
                        adapter.items.removeAt(0)
                        adapter.notifyItemRemoved(0)
                    }
                    if (homeItems.isNotEmpty()) {
                        val model = viewModel
                        val hostId = mHostId
                        // The save runs in viewModelScope, so it is bound to the view model's
                        // lifetime rather than to this launch site.
                        model.viewModelScope.launch {
                            model.saveItems(hostId, homeItems)
                        }
                    }
                } else if (mFlag == 4 || mFlag == 3) {
                    // 非默认导入
                    area?.let { a ->
                        showLoadingDialog("")
                        // This runs only when an area was passed; with a null area the tap does
                        // nothing. The loading dialog is dismissed by the importResultFlow
                        // collector.
                        val model = viewModel
                        val hostId = mHostId
                        val flag = mFlag
                        model.viewModelScope.launch {
                            model.importToArea(flag, hostId, a, homeItems)
                        }
                    }
                }
            }
            // The complete entry counts as handled even when the list is empty and nothing is
            // imported.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        // Throws if the activity was started without a hostId extra; start always supplies one.
        mHostId = intent.getStringExtra("hostId")!!
        // A missing flag falls back to 1, the home import.
        mFlag = intent.getIntExtra("flag", 1)
        area = intent.getSerializableExtra("area") as Area?

        if (mFlag == 4 || mFlag == 3) {
            showPlaceholder = false
            // Without an area the flows are not seeded and the list stays empty.
            area?.let {
                viewModel.apply {
                    hostIdFlow.value = mHostId
                    flagFlow.value = mFlag
                    areaIdFlow.value = it.id

                    lifecycleScope.launch {
                        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                            notInAreaObjectsFlow.collect {
                                adapter.items = it
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        } else if (mFlag == 1
            || mFlag == 6
            || mFlag == 5
        ) {

            if (mFlag == 1) {
                // With both keys unset this is true and false negated, so the header shows. Once
                // defaultImportedKey is stored as true, it becomes false.
                showPlaceholder =
                    (PreferencesDataStore[PreferencesDataStore.showDefaultKey] ?: true) and
                            !(PreferencesDataStore[PreferencesDataStore.defaultImportedKey] ?: false)
            } else if (mFlag == 6 || mFlag == 5) {
                showPlaceholder = false
            }

            viewModel.apply {
                hostIdFlow.value = mHostId
                flagFlow.value = mFlag

                lifecycleScope.launch {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                        notInHomeItemsFlow.collect {
                            if (showPlaceholder) {
                                // The header is inserted into the emitted list itself, before it
                                // is handed to the adapter.
                                it.add(0, HomeImportItem.Header("", 0, null, 3))
                            }
                            adapter.items = it
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        // This collector runs for every flag, so both import paths report through it.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.importResultFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(it.errorMessage())
                        is ApiResult.Success -> {
                            showToast(R.string.operation_success)
                            // The screen closes only on success; after a failure it stays open so
                            // the user can retry.
                            finish()
                        }
                    }
                    // Runs after either result, closing the dialog opened on the area path.
                    dismissLoadingDialog()
                }
            }
        }
    }

    /** The checked "default" row: the host's areas go on its home page. */
    private suspend fun importDefault() = viewModel.importDefault(mHostId)
}
