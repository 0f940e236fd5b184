/*
 * Shows one area's devices and scenes in a four-tab pager and lets the user open, toggle or run
 * them. initView reads the Area from the intent, hands it to the view model, and starts three
 * collectors that sort devices into pages, refresh the scene list and apply scene run results.
 * initData builds the pager adapter with two click callbacks and attaches the tabs. The collectors
 * write into mAreaDetailPagerAdapter, which initData assigns, so the adapter must exist by the
 * time a flow emits. onResume adds a status listener that pushes device state changes into the
 * matching row.
 */
package com.alnonix.lmiotappv4.ui.area

import adapter.AreaDetailPagerAdapter
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityAreaDetailBinding
import com.alnonix.lmiotappv4.extensions.combineType
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.area.vm.AreaDetailViewModel
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import com.alnonix.lmiotappv4.ui.html.SceneAddActivity
import com.alnonix.lmiotappv4.ui.main.fragment.home.ImportActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult as ResultState
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class AreaDetailActivity : Hilt_AreaDetailActivity() {

    private val binding: ActivityAreaDetailBinding by viewBinding(ActivityAreaDetailBinding::inflate)

    private lateinit var mTabLayoutMediator: TabLayoutMediator
    private lateinit var mAreaDetailPagerAdapter: AreaDetailPagerAdapter
    private lateinit var mArea: Area

    /**
     * Built on first use, from the menu, when mArea is already set. The first list entry maps to
     * import type 4 and every other entry to 3, so picking the second item starts ImportActivity
     * with type 3 for this area's host.
     */
    private val importDialog by unsafeLazy {
        MaterialDialog(this).listItems(res = R.array.area_import_items) { _, index, _ ->
            val type = if (index == 0) 4 else 3
            ImportActivity.start(type, this, area = mArea, hostId = mArea.hostId)
        }
    }

    private val viewModel: AreaDetailViewModel by viewModels()

    override fun initView() {
        // The area comes in as a Serializable extra under "area". Without it the screen closes at
        // once.
        val area = intent.getSerializableExtra("area") as Area?
        if (area == null) {
            finish()
            return
        }
        this.mArea = area
        // Hands the area to the view model before any of its flows are collected.
        viewModel.selectedArea.value = mArea

        lifecycleScope.launch {
            // With CREATED the collector runs from creation until the activity is destroyed, so it
            // keeps updating pages while stopped.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.devices.collect { devices ->
                    mAreaDetailPagerAdapter.devices = devices
                    if (devices != null) {
                        // Pages by tab position: 0 device, 2 sensor, 3 other
                        val groups = mAreaDetailPagerAdapter.groups
                        // The groups are rebuilt from scratch on each emission, so a device
                        // missing from the new list also leaves its page. Example: one "sensor"
                        // and one "ammeter" give {2: [sensor], 3: [ammeter]} with no entry for tab
                        // 0.
                        groups.clear()
                        for (info in devices) {
                            // The page key is the tab position. Any combined type not listed falls
                            // to the device tab 0.
                            val id = when (info.combineType()) {
                                "sensor" -> 2
                                "ammeter", "sceneSwitch", "waterMeter" -> 3
                                else -> 0
                            }
                            // The list for a key is created when the first device of that group
                            // arrives.
                            groups.getOrPut(id) { arrayListOf() }.add(info)
                        }
                        // Only positions 0, 2 and 3 hold devices. Position 1 is the scene page,
                        // which the scenes collector refreshes.
                        mAreaDetailPagerAdapter.notifyItemChanged(0)
                        mAreaDetailPagerAdapter.notifyItemChanged(2)
                        mAreaDetailPagerAdapter.notifyItemChanged(3)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.scenes.collect { scenes ->
                    mAreaDetailPagerAdapter.scenes = scenes
                    mAreaDetailPagerAdapter.notifyItemChanged(1)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A failure shows the error as a toast. A success looks up the returned scene in
                // the scene page's items and redraws only that row, passing the scene as payload.
                viewModel.sceneRunResults.collect { result ->
                    when(result) {
                        is ResultState.Failure -> showToast(result.errorMessage())
                        is ResultState.Success -> {
                            result.data.let {
                                // scenePage is null until that page exists, and then no row is
                                // updated.
                                val items = mAreaDetailPagerAdapter.scenePage?.items
                                if (items != null) {
                                    mAreaDetailPagerAdapter.scenePage?.notifyItemChanged(items.indexOf(it), it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusMarginTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setTitle(mArea.name)

        // The first callback handles a plain tap on a row: a device opens DeviceControlActivity
        // with its id and combined type; a scene opens SceneAddActivity with mode 2 for its host.
        mAreaDetailPagerAdapter = AreaDetailPagerAdapter(
            { i ->
                when (i) {
                    is Device -> {
                        val deviceId = i.deviceId
                        val deviceType = i.combineType()
                        startActivity(
                            Intent(this, DeviceControlActivity::class.java).apply {
                                putExtra("EXTRA_DEVICE_ID", deviceId)
                                putExtra("EXTRA_DEVICE_COMBINE_TYPE", deviceType)
                            }
                        )
                    }
                    is Scene -> {
                        SceneAddActivity.start(this, i.hostId, 2, i, "")
                    }
                }
            },
            { click, i ->
                when (i) {
                    is Device -> {
                        if (click) {
                            // The command runs in viewModelScope, so it is tied to the view
                            // model's lifetime rather than to this activity's.
                            viewModel.viewModelScope.launch {
                                viewModel.sendCommand(i.hostId, i.deviceId,
                                    i.deviceType, i.zoneId, "onoff", "toggle")
                            }
                        } else {
                            val deviceId = i.deviceId
                            val deviceType = i.combineType()
                            val intent =
                                Intent(this, DeviceControlActivity::class.java).apply {
                                    putExtra("EXTRA_DEVICE_ID", deviceId)
                                    putExtra("EXTRA_DEVICE_COMBINE_TYPE", deviceType)
                                }
                            startActivity(intent)
                        }
                    }
                    is Scene -> {
                        if (click) {
                            viewModel.viewModelScope.launch {
                                viewModel.runScene(i)
                            }
                        }
                    }
                }
            })
        binding.apply {
            // With four pages, a limit of 3 keeps every page alive whichever one is shown. This
            // lets the collectors and the status listener reach pages that are not on screen.
            viewPager.offscreenPageLimit = 3
            viewPager.adapter = mAreaDetailPagerAdapter
            tabLayout.tabMode = TabLayout.MODE_FIXED
            // Each tab's title is looked up by position in tabTitles, whose order matches the page
            // keys: 0 device, 1 scene, 2 sensor, 3 other.
            mTabLayoutMediator =
                TabLayoutMediator(tabLayout, viewPager) { tab, pos -> tab.text = getString(tabTitles[pos]) }
                    .also { it.attach() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the mediator and clearing the adapter drop the pager's references to them when
        // the screen is destroyed.
        mTabLayoutMediator.detach()
        binding.viewPager.adapter = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // that same value.
        menu.add(0, R.string.add, 0, R.string.add).setShowAsAction()
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.string.add -> {
                importDialog.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is added on each resume. For a status update it scans the pages in map
        // order, and only the first row whose deviceId matches is redrawn, with the new state as
        // payload.
        DeviceStatusManager.addGlobalListener(this, null) { id, state ->
            for (page in mAreaDetailPagerAdapter.pages.values) {
                val items = page.items
                var i = 0
                val iLength = items.size
                // The size is read once before the loop.
                while (i < iLength) {
                    val device = items[i] as Device
                    if (device.deviceId == id) {
                        page.notifyItemChanged(i, state)
                        return@addGlobalListener
                    }
                    i += 1
                }
            }
        }
    }

    companion object {
        /**
         * The order here fixes which title each tab position shows.
         */
        val tabTitles = arrayOf(
            R.string.area_detail_tab_device,
            R.string.area_detail_tab_scene,
            R.string.area_detail_tab_sensor,
            R.string.area_detail_tab_other
        )
    }
}
