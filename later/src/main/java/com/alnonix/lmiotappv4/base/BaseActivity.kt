/*
 * Base screen that every subclass inherits for theming, system bars, a loading dialog and intent
 * routing. In onCreate it first applies the saved theme, except in night mode. It then makes the
 * status bar transparent with content drawn behind the system bars and picks the bar icon modes.
 * Only after that does it call initView and then initData. One loading dialog per activity is
 * created on first use and reused for every later show. startActivity is final and can swap an
 * intent's target class for the one registered in MobProvider.routes.
 */
package com.alnonix.lmiotappv4.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.isNightMode
import com.alnonix.lmiotappv4.extensions.navigationDarkMode
import com.alnonix.lmiotappv4.extensions.navigationLightMode
import com.alnonix.lmiotappv4.extensions.statusBarDarkMode
import com.alnonix.lmiotappv4.extensions.statusBarLightMode
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import insets.FitSystemWindowManager
import router.MobProvider
import java.util.HashMap

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Written into the saved-state bundle under the key "state".
     */
    private var savedState: Int = 0
    private var loadingDialog: MaterialDialog? = null
    /**
     * Captured when the activity object is created, so a later theme change does not affect
     * activities that already exist.
     */
    private var theme: Theme = ThemeManager.currentTheme
    open fun initView() {}
    open fun initData() {}

    fun setupActionBar() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Does nothing before the dialog exists; a null or empty title shows R.string.wait, so
     * showLoading() with its default "" displays that text.
     */
    fun setLoadingTitle(title: String?) {
        loadingDialog?.let { dialog ->
            if (title?.isNotEmpty() == true)
                dialog.getCustomView().findViewById<TextView>(R.id.dialog_loading_progress_circle_title_tv)
                    .text = title
            else
                dialog.getCustomView().findViewById<TextView>(R.id.dialog_loading_progress_circle_title_tv)
                    .setText(R.string.wait)
        }
    }

    /**
     * The first call creates the dialog bound to this activity's lifecycle, shows it and then sets
     * the title; later calls set the title first and re-show the same dialog.
     */
    fun showLoadingDialog(message: String = "") {
        val dialog = loadingDialog
        if (dialog == null) {
            loadingDialog = MaterialDialog(this, ModalDialog).apply {
                lifecycleOwner(this@BaseActivity)
                customView(R.layout.dialog_loading_progress_circle)
                show()
            }
            setLoadingTitle(message)
        } else {
            setLoadingTitle(message)
            dialog.show()
        }
    }


    fun showLoading(message: String = "") = showLoadingDialog(message)

    fun hideLoading() = dismissLoadingDialog()

    /**
     * Only hides a showing dialog; the instance is kept so showLoadingDialog can reuse it.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In night mode the activity's own theme is left in place; otherwise the saved theme's
        // style resource is applied.
        if (!isNightMode()) {
            setTheme(theme.res)
        }
        // API 30 and above go through FitSystemWindowManager; older versions clear the translucent
        // flags and set layout flags so content extends under both bars before making the status
        // bar transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FitSystemWindowManager.applyEdgeToEdge(window)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            // 取消半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 取消半透明导航栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // 布局延伸到状态栏和导航栏下方
            window.decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
            // 设置状态栏颜色透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }

        val view = findViewById<View>(android.R.id.content)
        // Night mode uses dark mode for both bars, Theme.DEFAULT uses light mode for both, and
        // every other theme uses dark status with light navigation.
        if (isNightMode()) {
            view.statusBarDarkMode()
            view.navigationDarkMode()
        } else {
            when (theme) {
                Theme.DEFAULT -> {
                    view.statusBarLightMode()
                    view.navigationLightMode()
                }
                else -> {
                    view.statusBarDarkMode()
                    view.navigationLightMode()
                }
            }

        }
        initView()
        initData()
    }

    companion object {
        @JvmStatic
        fun BaseActivity.showConfirmDialog(
            message: String,
            callback: (MaterialDialog.() -> Unit)
        ) {
            val title = getString(R.string.notice)
            val confirmText = getString(R.string.ok)
            val cancelText = getString(R.string.cancel)
            val negative: MaterialDialog.() -> Unit = {}
            MaterialDialog(this, ModalDialog).apply {
                title(null, title)
                message(null, message)
                positiveButton(null, confirmText) { callback(it) }
                negativeButton(null, cancelText) { negative(it) }
                show()
            }
        }

        @JvmStatic
        fun showLoading(context: BaseActivity) {
            context.showLoadingDialog("")
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Makes the toolbar up arrow behave like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("state", savedState)
        super.onSaveInstanceState(outState)
    }

    final override fun startActivity(intent: Intent) {
        // An intent with no component looks up the key "". On a hit, the intent is retargeted and
        // passed back through this method, so the mapped class is looked up too: if A maps to B
        // and B has no entry, the activity for A ends up launching B via super.startActivity.
        val className = intent.component?.className ?: ""
        (MobProvider.routes.value as HashMap<String, Class<*>>)[className]?.let {
            startActivity(intent.setClass(this, it))
        } ?: let {
            super.startActivity(intent)
        }
    }
}
