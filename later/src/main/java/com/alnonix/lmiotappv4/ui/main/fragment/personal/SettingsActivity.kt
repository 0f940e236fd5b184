/*
 * Builds the settings screen as a list of rows made from itemIcons: each entry inflates one row,
 * sets its icon and title, and attaches the Runnable stored under the same title id in
 * itemActions, which opens another activity. The host id that initView reads from the launching
 * intent goes only to the MQTT URL screen, so initView has to run before that row can be tapped.
 * The activity also puts itself in ThemeManager's listeners and rebuilds itself when the theme
 * changes.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivitySettingsBinding
import com.alnonix.lmiotappv4.databinding.PersonalItemsLayoutBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.ui.theme.ThemeActivity
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class SettingsActivity : Hilt_SettingsActivity(), ThemeManager.ThemeListener {

    private val binding by viewBinding(ActivitySettingsBinding::inflate)

    /**
     * Set once in initView, and reading it before then throws
     * UninitializedPropertyAccessException; the MQTT URL action reads it only when its row is
     * tapped.
     */
    private lateinit var hostId: String

    /**
     * Row titles mapped to icons; mapOf keeps insertion order, so this order is the order in which
     * the rows appear.
     */
    private val itemIcons = mapOf(
        R.string.main_personal_settings_item_find_user_id to R.drawable.ic_fragment_personal_phone, // 查找用户ID
        R.string.main_personal_settings_item_find_host to R.drawable.ic_bottom_dialog_host, // 查找主机
        R.string.main_personal_settings_item_theme to R.drawable.ic_fragment_personal_theme,
        R.string.main_personal_settings_item_host_mqtt_url to R.drawable.ic_bottom_dialog_host,
        R.string.main_personal_settings_item_language to R.drawable.ic_fragment_personal_setting,
    )

    // 定义操作映射
    private val itemActions = mapOf(
        R.string.main_personal_settings_item_find_user_id to Runnable {  // 查找用户ID
            startActivity(Intent(this, FindUserIdActivity::class.java))
        },
        R.string.main_personal_settings_item_find_host to Runnable {   // 查找主机
            startActivity(Intent(this, FindHostsActivity::class.java))
        },
        R.string.main_personal_settings_item_theme to Runnable {
            startActivity(Intent(this, ThemeActivity::class.java))
        },
        R.string.main_personal_settings_item_host_mqtt_url to Runnable {
            // The host id goes out under the "hostId" extra with whatever value initView stored.
            startActivity(
                Intent(this, HostSettingsMqttUrlActivity::class.java).putExtra("hostId", hostId)
            )
        },
        R.string.main_personal_settings_item_language to Runnable {
            startActivity(Intent(this, LanguageActivity::class.java))
        }
    )

 override fun initView() {
        // A missing extra is stored as an empty string rather than null, so the lateinit field is
        // always set after this line.
        hostId = intent.getStringExtra("hostId") ?: ""
    }

    override fun initData() {
        binding.apply {
            // The toolbar becomes the support action bar before setupActionBar runs on it.
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()

            // The toolbar gets padding for the status bar on top, and the root gets a bottom
            // margin that keeps it clear of the navigation bar.
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)

            // Each map entry produces one row, appended to container in map order.
            itemIcons.forEach { (titleId, iconId) ->
                container.addView(
                    LayoutInflater.from(this@SettingsActivity)
                        .inflate(R.layout.personal_items_layout, null)
                        .apply {
                            // A row gets a click handler only if its title id also has an entry in
                            // itemActions; otherwise it does nothing when tapped.
                            itemActions[titleId]?.let { action ->
                                onClick(800L) { action.run() }
                            }
                            PersonalItemsLayoutBinding.bind(this).apply {
                                // Each row is set up the same way: the arrow is shown and the
                                // toggle switch is hidden.
                                rightIv.visible()
                                iconIv.setImageResource(iconId)
                                titleTv.setText(titleId)
                                switchBtn.gone()
                            }

                        })
            }

        }

        // Puts this activity into ThemeManager's listeners, with itself as the key, so
        // ThemeManager can call onThemeChanged below.
        ThemeManager.listeners[this] = this
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onThemeChanged(theme: Theme) {
        // Rebuilding the activity inflates all rows again, so they pick up the new theme.
        recreate()
    }
}
