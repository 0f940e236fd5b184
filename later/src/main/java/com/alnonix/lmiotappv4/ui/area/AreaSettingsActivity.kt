/*
 * Screen for creating or editing an area under a host. The user picks an icon from a full-height
 * bottom sheet, a floor from a list filled by the view model's hosts flow, and a name. On
 * completion the input is checked, an Area is filled in and saved through the view model. initData
 * reads the required hostId and, when flag is 1, an existing area to edit. Save outcomes arrive on
 * saveResults, which clears the loading state and closes the screen on success. Launcher builds
 * the intent with the extras that initData reads.
 */
package com.alnonix.lmiotappv4.ui.area

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityAreaSettingsBinding
import com.alnonix.lmiotappv4.databinding.DialogAreaSettingsIconSelectBinding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.ui.area.vm.AreaSettingsViewModel
import adapter.IconAdapter
import click.onClick
import dagger.hilt.android.AndroidEntryPoint
import icon.AreaIcon
import result.ApiResult
import toast.showToast
import java.util.UUID
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class AreaSettingsActivity : Hilt_AreaSettingsActivity() {

    private val binding by viewBinding(ActivityAreaSettingsBinding::inflate)

    private val iconSelectDialog by unsafeLazy { BottomSheetDialog(this) }

    private val iconSelectBinding by unsafeLazy {
        DialogAreaSettingsIconSelectBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Full display height in pixels from the system resources, used to stretch the icon sheet's
     * content to fill the screen.
     */
    private val screenHeight: Int by unsafeLazy {
        val metric = Resources.getSystem().displayMetrics
        metric.heightPixels
    }

    private val floorDialog by unsafeLazy {
        MaterialDialog(this).title(R.string.area_settings_title_floor_select)
    }

    private val viewModel: AreaSettingsViewModel by viewModels()

    private var currentArea: Area? = null
    private lateinit var hostId: String
    /**
     * Becomes true once the name text changes, so that picking an icon no longer overwrites the
     * name with that icon's default label.
     */
    private var nameEdited = false

    override fun initView() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusMarginTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        currentArea?.let { title = it.name }
        setupActionBar()
        binding.iconIv.onClick(800L) {
            iconSelectDialog.setContentView(iconSelectBinding.root)
            iconSelectDialog.window?.setDimAmount(0f)
            iconSelectBinding.root.layoutParams = iconSelectBinding.root.layoutParams.apply {
                height = screenHeight
            }
            // Forces the sheet's container into the expanded state so the full-height content
            // opens completely rather than partly.
            iconSelectDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
            if (!iconSelectDialog.isShowing) iconSelectDialog.show()
        }
        binding.floorTv.onClick(800L) {
            if (!floorDialog.isShowing) floorDialog.show()
        }
        binding.nameEt.addTextChangedListener(
            beforeTextChanged = { _, _, _, _ -> },
            onTextChanged = { _, _, _, _ -> },
            afterTextChanged = { nameEdited = true }
        )
        iconSelectBinding.backIv.onClick(800L) {
            iconSelectDialog.dismiss()
        }
        // Choosing an icon applies it through setIcon and closes the sheet in one step.
        iconSelectBinding.recyclerView.adapter = IconAdapter {
            setIcon(it)
            iconSelectDialog.dismiss()
        }
    }

    /**
     * The tag holds the icon key that completing the form reads back as the area's img.
     */
    private fun setIcon(iconName: String) {
        binding.iconIv.setImageResource(AreaIcon.resIdOf(iconName))
        binding.iconIv.tag = iconName
        if (!nameEdited) {
            // The key is used as an index into the name list: "3" selects index 3, and a
            // non-numeric key falls back to index 0.
            binding.nameEt.setText(IconAdapter.iconNameResIds[iconName.toIntOrNull() ?: 0])
            // setText fires the afterTextChanged listener, which sets nameEdited to true.
            // Resetting it keeps an auto-filled name replaceable by a later icon choice.
            nameEdited = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id doubles as the menu item id that onOptionsItemSelected matches.
        menu.add(0, R.string.complete, 0, R.string.complete)
            .setShowAsAction()
        return true
    }

    /**
     * Checks run in order (empty name, more than 10 characters, no floor, no icon), and only the
     * first failure shows a toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.string.complete -> {
            binding.apply {
                val name = nameEt.text?.toString() ?: ""
                when {
                    name.isEmpty() -> showToast(R.string.area_settings_name_empty)
                    name.length > 10 -> showToast(R.string.name_length_limit)
                    floorTv.tag == null -> showToast(R.string.area_settings_floor_empty)
                    else -> {
                        // The tag holds the parent id, set either from the edited area or from a
                        // floor list selection.
                        val parentId = floorTv.tag as String
                        val parentName = floorTv.text.toString()
                        val img = iconIv.tag as String?
                        if (img == null) {
                            showToast(R.string.area_settings_icon_empty)
                        } else {
                            // A new area gets its id once and is kept in currentArea, so pressing
                            // complete again after a failed save reuses the same id.
                            val area = currentArea ?: Area().apply {
                                id = UUID.randomUUID().toString().replace("-", "")
                                currentArea = this
                            }
                            area.hostId = hostId
                            area.name = name
                            area.img = img
                            area.parentId = parentId
                            area.parentName = parentName
                            area.typeCode = "003"
                            area.level = "1"
                            area.lockFlag = "on"
                            area.remark = ""
                            area.status = "0"
                            // Launched in the view model's scope so the save is not tied to the
                            // activity. Its outcome comes back only through saveResults.
                            viewModel.viewModelScope.launch {
                                viewModel.saveArea(hostId, area)
                            }
                            // The loading state stays until saveResults emits. Success and
                            // failure both call hideLoading.
                            showLoading("")
                        }
                    }
                }
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // Without a hostId there is nothing to save against, so the screen closes before any
        // binding setup.
        hostId = intent.getStringExtra("hostId") ?: run {
            finish()
            return
        }
        // Only flag 1 loads the area extra. It also marks the name as edited, so the stored name
        // survives setIcon below.
        if (intent.getIntExtra("flag", 0) == 1) {
            currentArea = intent.getSerializableExtra("area") as Area?
            nameEdited = currentArea != null
        }
        // apply returns its non-null receiver, so the else branch runs only when there is no area,
        // and a new area starts with icon key "0".
        currentArea?.apply {
            binding.nameEt.setText(name)
            setIcon(img)
            val parentName = parentName
            val parentId = parentId
            binding.floorTv.text = parentName
            binding.floorTv.tag = parentId
        } ?: apply {
            binding.iconIv.setImageResource(AreaIcon._0.iconResId)
            binding.iconIv.tag = "0"
        }

        // Passes the host to the view model before the hosts flow is collected below.
        viewModel.selectedHostId.value = hostId
        lifecycleScope.launch {
            // Collection continues while the activity is at least created, including while it is
            // stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.hosts.collect { hosts ->
                    floorDialog.listItems(items = hosts.map { it.name }, waitForPositiveButton = false) { _, i, _ ->
                        binding.floorTv.text = hosts[i].name
                        binding.floorTv.tag = hosts[i].id
                    }
                }
            }
        }
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.saveResults.collect {
                    when (it) {
                        is ApiResult.Success -> {
                            showToast(R.string.operation_success)
                            finish()
                        }
                        is ApiResult.Failure -> showToast(it.errorMessage())
                    }
                    // Runs for both outcomes, ending the loading state that was started when the
                    // save was launched.
                    hideLoading()
                }
            }
        }
    }

    /**
     * Any flag other than 1 opens the screen in create mode and ignores the area extra. Area must
     * be Serializable for putExtra and getSerializableExtra.
     */
    object Launcher {

        fun start(flag: Int, activity: FragmentActivity, area: Area?, hostId: String) {
            val i = Intent(activity, AreaSettingsActivity::class.java)
            i.putExtra("flag", flag)
            i.putExtra("hostId", hostId)
            i.putExtra("area", area)
            activity.startActivity(i)
        }
    }
}
