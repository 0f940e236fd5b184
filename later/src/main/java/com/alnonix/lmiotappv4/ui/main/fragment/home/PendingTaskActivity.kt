/*
 * Shows one host's pending devices and scenes that still have no area, each group under a title
 * row, with a message entry at the top while the message count is positive. The view-model flows
 * collected in initView fill the activity's fields. Each device or scene update rebuilds the whole
 * list through sort(), while a count change adds or removes the message entry in place. Tapping a
 * device or scene opens a dialog of areas and passes the choice to the view model, and the outcome
 * comes back as a toast. onResume reads mHostId, so initView must have set it first.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import decoration.ListDividerDecoration as ItemDecorationProvider
import adapter.PendingTaskAdapter
import adapter.PendingTaskAdapter.ItemType
import adapter.PendingTaskAdapter.ItemTypeIndexMap
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityPendingTaskBinding
import com.alnonix.lmiotappv4.extensions.logo
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.PendingTaskViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessageHistoryActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class PendingTaskActivity : Hilt_PendingTaskActivity() {

  companion object

  private val mBinding by viewBinding(ActivityPendingTaskBinding::inflate)
  private val mAdapter by unsafeLazy { PendingTaskAdapter() }
  private val mViewModel by viewModels<PendingTaskViewModel>()
  // 待处理消息入口项，仅在有待处理消息时显示在列表顶部
  private val mMessageItem by unsafeLazy { ItemTypeIndexMap(type = ItemType.MESSAGE) }

  /**
   * Set from the hostId extra in initView; reading it before then, as onResume does, throws
   * because it is lateinit.
   */
  private lateinit var mHostId: String

  /**
   * Latest device and scene lists, kept so sort() can rebuild from both whenever either flow
   * emits.
   */
  private var mScenePending: List<Scene> = emptyList()
  private var mDevicePending: List<Device> = emptyList()
  /**
   * Areas offered in the select-area dialog; the picked index is looked up in this list when the
   * user selects.
   */
  private var mAreas: List<Area> = emptyList()

  override fun onResume() {
    super.onResume()
    // Asks for fresh data each time the screen returns to the foreground; the answers arrive
    // through the flows collected in initView.
    mViewModel.requestOfRefresh(mHostId)
  }

  override fun initData() {
    mBinding.run {
      // 设置状态栏
      setSystemBarSizeMarginAndPadding(toolBar, statusPaddingTop = true)
      setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
      // 配置ActionBar
      setSupportActionBar(toolBar.toolbar)
      this@PendingTaskActivity.setupActionBar()
      // 初始化列表
      recyclerView.layoutManager = LinearLayoutManager(this@PendingTaskActivity)
      recyclerView.addItemDecoration(ItemDecorationProvider(this@PendingTaskActivity))
      recyclerView.adapter = mAdapter
      // 设置adapter item 点击事件
      mAdapter.onItemClick = { _, position ->
        val data = mAdapter.items[position]
        when (data.type) {
          ItemType.MESSAGE -> {
            MessageHistoryActivity.Launcher.start(
              this@PendingTaskActivity,
              mHostId
            )
          }
          // Both kinds use the same dialog, and setArea gets the host id, the tapped item and the
          // chosen area. Title rows fall to else and do nothing.
          ItemType.DEVICE, ItemType.SCENE -> {

            MaterialDialog(this@PendingTaskActivity).apply {
              listItems(items = mAreas.map { it.name }, selection = { dialog, index, text ->
                mViewModel.setArea(mHostId, data, mAreas[index])
              })
              title(res = R.string.pending_task_select_area)
              negativeButton(res = R.string.cancel)
              positiveButton(res = R.string.ok)
            }.show()
          }
          else -> {}
        }
      }
    }

  }

  override fun initView() {
    // The !! throws if the activity was started without a hostId extra.
    mHostId = intent.getStringExtra("hostId")!!
    mViewModel.hostIdFlow.value = mHostId
    mViewModel.run {
      lifecycle.coroutineScope.launch {
        // Each of the six collectors starts when the lifecycle reaches CREATED and is cancelled
        // when it drops below, so they run while the activity exists.
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          devicePendingFlow.collect {
            mDevicePending = it
            sort()
          }
        }
      }
      lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          scenePendingFlow.collect {
            mScenePending = it
            sort()
          }
        }
      }
      lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          areasFlow.collect {
            // Only stored, not redrawn, since areas are read just when a dialog opens.
            mAreas = it
          }
        }
      }
      lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          messageCountResults.collect {
            // The count is stored on the adapter because sort() also checks it. A later rebuild
            // then keeps the entry in step: count 3 puts the entry at index 0 if absent, count 0
            // removes it.
            mAdapter.count = it

            if (it > 0) {
              if (!mAdapter.items.contains(mMessageItem)) { mAdapter.items.add(0, mMessageItem) }
              mAdapter.notifyDataSetChanged()
            } else {
              if (mAdapter.items.contains(mMessageItem)) {
                mAdapter.items.remove(mMessageItem)
              }
              mAdapter.notifyDataSetChanged()
            }
          }
        }
      }
      lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          sceneRefreshFlow.collect {
            // Scene area results: Failure shows its error message, Success a confirmation, and any
            // other state is ignored.
            when (it) {
              is ApiResult.Failure -> this@PendingTaskActivity.showToast(it.errorMessage())
              is ApiResult.Success -> this@PendingTaskActivity.showToast(R.string.pending_task_setting_successed)
              else -> {}
            }
          }
        }
      }
      lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
          // Device area results are handled the same way as scene results.
          deviceAreaResults.collect {
            when (it) {
              is ApiResult.Failure -> this@PendingTaskActivity.showToast(it.errorMessage())
              is ApiResult.Success -> this@PendingTaskActivity.showToast(R.string.pending_task_setting_successed)
              else -> {}
            }
          }
        }
      }
    }
  }

  /**
   * Builds the list in a fixed order: message entry, device title and rows, then scene title and
   * rows. For example, count 2, two devices and no scenes give [message, title, device, device].
   */
  private fun sort() {
    val list = arrayListOf<ItemTypeIndexMap>()
    if (mAdapter.count > 0) {
      list.add(mMessageItem)
    }
    if (mDevicePending.isNotEmpty()) {
      list.add(
        ItemTypeIndexMap(
          name = getText(R.string.pending_task_not_set_area_device).toString(),
          type = ItemType.TITLE
        )
      )
      list.addAll(mDevicePending.map {
        ItemTypeIndexMap(it.deviceId, it.deviceName, it.logo(), ItemType.DEVICE)
      })
    }
    if (mScenePending.isNotEmpty()) {
      list.add(
        ItemTypeIndexMap(
          name = getText(R.string.pending_task_not_set_area_scene).toString(),
          type = ItemType.TITLE
        )
      )
      list.addAll(mScenePending.map {
        ItemTypeIndexMap(it.id, it.name, it.logo(), ItemType.SCENE)
      })
    }
    // The old list is replaced outright and fully redrawn, with no item diffing.
    mAdapter.items = list
    mAdapter.notifyDataSetChanged()
  }
}
