/*
 * Reuses WebActivity to show an about page, inserting a toolbar above the web content and loading
 * a page whose file name carries a language code.
 */
package com.taltatro.app.oem.zyyzn.ui.main.fragment.personal

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import datastore.PreferencesDataStore
import oem.OemManager as OemRegistry

class ZyyznAboutActivity : WebActivity() {

    override fun initData() {
        super.initData()
        val toolbar = AlnonixToolbar(this)
        // Index 0 makes the toolbar the root's first child, with full width and its own height.
        viewBinding.root.addView(toolbar, 0, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
        setSupportActionBar(toolbar.toolbar)
        setupActionBar()

        var language : String? = PreferencesDataStore.get(PreferencesDataStore.LANGUAGE)

        // An empty or missing stored language falls back to the OEM's configured one. For example,
        // a stored "en" loads the page named AboutUs_en.html.
        if (language.isNullOrEmpty()) {
            language = OemRegistry.mOEM.config().language
        }

        val url = "https://apphelp.example:9011/AboutUs_${language}.html"
        loadUrl(url)
    }



}
