package com.alnonix.lmiotappv4.ui.html

import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.widget.AlnonixToolbar

import jsbridge.HelpCenterJsBridgeHandler

import oem.OEMManager

import support.PreferencesDataStore

class HelpCenterActivity : WebActivity() {

    override fun initData() {
        super.initData()
        val toolbar = AlnonixToolbar(this)
        viewBinding.root.addView(
            toolbar,
            0,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        setSystemBarSizeMarginAndPadding(
            toolbar,
            pt = true
        )
        setToolbar(toolbar.toolbar)
        setupActionBar()

        var language = PreferencesDataStore.get(PreferencesDataStore.LANGUAGE) as String?
        if (language.isNullOrEmpty()) {
            language = OEMManager.mOEM.defaultLanguage().code
        }

        val url = "http://help.example:9011/Index_$language.html?v=" +
                System.currentTimeMillis()
        webView?.loadUrl(url)
        webView?.webViewClient = WebViewUrlLoader()
    }

    override fun initView() {
        setJsBridge(HelpCenterJsBridgeHandler(this))
    }

    class WebViewUrlLoader : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
