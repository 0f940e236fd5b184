/*
 * Lets the user pick one of seven color themes and control dark mode, previewing a pick here and
 * committing it only when leaving. A tap goes through onThemeSelected to applyTheme, which
 * recolors the toolbar, preview, status bar and switches and records the pick in selectedTheme.
 * onBackPressed then passes selectedTheme to ThemeManager, stores its id and points the skin
 * resources at the current theme. The pick survives recreation through the saved instance state,
 * while the two switches persist their flags and change AppCompat's night mode at once.
 */
package com.alnonix.lmiotappv4.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityThemeBinding
import com.alnonix.lmiotappv4.extensions.isNightMode
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.statusBarDarkMode
import com.alnonix.lmiotappv4.extensions.statusBarLightMode
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import datastore.PreferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import skin.SkinResources
import theming.applyThemeColors
import toast.showToast

/**
 * 主题切换页面
 */
class ThemeActivity : BaseActivity() {
    private val binding by viewBinding(BindingInflater)
    /**
     * Starts as the theme already in force, so leaving without a pick hands that same theme back
     * to ThemeManager.
     */
    private var selectedTheme: Theme = ThemeManager.currentTheme

    object BindingInflater : (LayoutInflater) -> ActivityThemeBinding {
        override fun invoke(inflater: LayoutInflater): ActivityThemeBinding {
            return ActivityThemeBinding.inflate(inflater)
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0

        /**
         * When checked, the thumb takes colorInt and the track takes colorInt at about 30%
         * opacity; otherwise both use fixed grays. The alpha is (255*0.3).toInt() = 76 (0x4C),
         * which replaces colorInt's alpha byte, so 0xFF2196F3 gives a track of 0x4C2196F3.
         * state_checked is listed first because the empty state set matches every state and would
         * win if it came earlier.
         */
        fun tintSwitch(switchCompat: SwitchCompat, colorInt: Int) {
            // 轨道的透明版本 (alpha = 0.3)
            val trackColorInt = colorInt and 0x00FFFFFF or ((255 * 0.3)
                .toInt().takeIf { it > 0 } ?: 0)
                .coerceIn(0, 255)
                .let { alpha -> (alpha shl 24) or (colorInt and 0x00FFFFFF) }
            // 核心颜色定义
            val thumbColor = intArrayOf(colorInt, 0xFFECECEC.toInt())
            val trackColor = intArrayOf(trackColorInt, 0xFFB2B2B2.toInt())

            // 核心状态定义
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            // 设置滑块颜色
            switchCompat.thumbDrawable.setTintList(ColorStateList(states, thumbColor))
            // 设置轨道颜色
            switchCompat.trackDrawable.setTintList(ColorStateList(states, trackColor))

        }
    }

    override fun initData() {
        binding.apply {
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()

            // In night mode the preview is plain black instead of the theme's primary color.
            if (!isNightMode()) {
                currentTheme.setBackgroundColor(ThemeManager.getPrimaryColor(this@ThemeActivity))
            } else {
                currentTheme.setBackgroundColor(Color.BLACK)
            }
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
            // 设置当前主题预览的点击事件
            currentTheme.onClick(800L) {
            }

            // 初始化开关状态
            val isFollowSystem =
                PreferencesDataStore.get(PreferencesDataStore.follow) ?: false
            // These isChecked assignments run before the listeners below are attached, so they
            // neither write preferences nor change the night mode.
            followSystemSwitch.isChecked = isFollowSystem
            // 根据跟随系统状态设置深色模式开关的启用状态
            if (followSystemSwitch.isChecked) {
                // While following the system, the dark switch is disabled and its checked state is
                // not touched.
                darkModeSwitch.isEnabled = false
            } else {
                darkModeSwitch.isChecked = isNightMode()
            }
            // 设置跟随系统开关的监听器
            // Following the system leaves dark mode to it; else the dark switch decides.
            followSystemSwitch.setOnCheckedChangeListener { _, follow ->
                PreferencesDataStore.put(PreferencesDataStore.follow, follow)
                darkModeSwitch.isEnabled = !follow
                // Turning follow-system off falls back to what the dark switch shows; for example,
                // unchecked gives MODE_NIGHT_NO.
                AppCompatDelegate.setDefaultNightMode(
                    when {
                        follow -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        darkModeSwitch.isChecked -> AppCompatDelegate.MODE_NIGHT_YES
                        else -> AppCompatDelegate.MODE_NIGHT_NO
                    }
                )
            }

            // 设置深色模式开关的监听器
            darkModeSwitch.setOnCheckedChangeListener { _, night ->
                PreferencesDataStore.put(PreferencesDataStore.night, night)
                // Only the dark switch's own changes store the night flag; the follow switch never
                // writes it.
                AppCompatDelegate.setDefaultNightMode(if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            }

            updateSwitchTints(this@ThemeActivity)

        }
    }

    fun updateSwitchTints(themeContext: Context) {
        // In night mode both switches get a fixed gray, whatever context is passed in.
        val primaryColor: Int = if (isNightMode()) {
            Color.parseColor("#737373")
        } else {
            ThemeManager.getPrimaryColor(themeContext)
        }
        tintSwitch(binding.followSystemSwitch, primaryColor)
        tintSwitch(binding.darkModeSwitch, primaryColor)
    }

    fun applyTheme(theme: Theme) {
        // 更新选中的主题
        selectedTheme = theme

        // Wrapping this activity in the picked theme's style lets that theme's primary color be
        // read without changing this activity's own theme.
        val themedContext = ContextThemeWrapper(this, theme.res)
        val primaryColor = ThemeManager.getPrimaryColor(themedContext)

        // 更新工具栏背景色
        binding.toolbar.setBackgroundColor(primaryColor)

        // 动态获取主题中 colorOnPrimary 属性
        val attrs = theme.res
        // Reads colorOnPrimary directly from the picked theme's style resource; if the style lacks
        // it, getColor falls back to red.
        val typedArray = obtainStyledAttributes(attrs, intArrayOf(R.attr.colorOnPrimary))
        val colorOnPrimary = typedArray.getColor(0, Color.RED) // 默认红色
        // 设置 Toolbar 标题色
        val toolbar = binding.toolbar.toolbar
        toolbar.setTitleTextColor(colorOnPrimary)
        // 更新工具栏中按钮颜色
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (child is ImageButton) {
                child.imageTintList = ColorStateList.valueOf(colorOnPrimary)
            }
        }
        // 更新当前主题预览
        binding.currentTheme.setBackgroundColor(primaryColor)
        // The typed array is recycled only after colorOnPrimary has been read, and must not be
        // used after this line.
        typedArray.recycle()


        //更新状态栏颜色
        if (theme == Theme.DEFAULT) {
            binding.root.statusBarLightMode()
        } else {
            binding.root.statusBarDarkMode()
        }
        // applyThemeColors runs on the IO dispatcher, off the main thread, and is cancelled along
        // with this activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            theme.applyThemeColors(this@ThemeActivity ,primaryColor)
        }
        updateSwitchTints(themedContext)
    }

    override fun onBackPressed() {
        // The pick is committed only here. currentTheme is read after setTheme, so the skin
        // resources follow whatever ThemeManager now holds. The id is written in a coroutine, so
        // the page closes without waiting for the write.
        ThemeManager.setTheme(selectedTheme)
        lifecycleScope.launch {
            PreferencesDataStore.put(
                PreferencesDataStore.THEME,
                selectedTheme.id
            )
        }
        val newTheme = ThemeManager.currentTheme
        SkinResources.Holder.instance.res = newTheme.res
        super.onBackPressed()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Uses the same key that onSaveInstanceState writes; if the entry is missing,
        // selectedTheme keeps its initial value.
        val savedTheme = savedInstanceState.getParcelable<Theme>("SELECTED_THEME")
        if (savedTheme != null) {
            selectedTheme = savedTheme
            // 在恢复状态后应用主题更改
            if (!isNightMode()) {
                // In night mode the restored pick is kept for onBackPressed but not previewed,
                // just as onThemeSelected refuses picks in night mode.
                applyTheme(selectedTheme)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SELECTED_THEME", selectedTheme)
    }


    /**
     * 主题选择点击事件处理
     */
    fun onThemeSelected(view: View) {
        //深色模式
        if (isNightMode()) {
            showToast("请先退出深色模式")
            return
        }
        // 更新预览
        binding.currentTheme.background = view.background
        // The preview takes the tapped view's background first. An id outside theme1 to theme7
        // changes only the preview and leaves selectedTheme unchanged.
        when (view.id) {
            R.id.theme1 -> applyTheme(Theme.DEFAULT)
            R.id.theme2 -> applyTheme(Theme.THEME_2)
            R.id.theme3 -> applyTheme(Theme.THEME_3)
            R.id.theme4 -> applyTheme(Theme.THEME_4)
            R.id.theme5 -> applyTheme(Theme.THEME_5)
            R.id.theme6 -> applyTheme(Theme.THEME_6)
            R.id.theme7 -> applyTheme(Theme.THEME_7)
        }
    }

}
