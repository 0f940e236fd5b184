/*
 * Help center screen built on WebActivity. After the pooled web view is attached, it puts a
 * toolbar above the page, picks a language and loads that language's index page from the stored or
 * built-in prefix. It then installs a client that keeps same-host links in the view and hands
 * other links to other apps.
 */
package com.alnonix.lmiotappv4.ui.html

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.widget.AlnonixToolbar

import jsbridge.HelpCenterJsBridgeHandler

import datastore.PreferencesDataStore

import oem.OemManager

class HelpCenterActivity : WebActivity() {

    override fun initData() {
        super.initData()
        val toolbar = AlnonixToolbar(this)
        // Index 0 makes the toolbar the first child of the root, ahead of the web view's
        // container.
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
            statusPaddingTop = true
        )
        setSupportActionBar(toolbar.toolbar)
        setupActionBar()

        var language = PreferencesDataStore.get(PreferencesDataStore.LANGUAGE) as String?
        if (language.isNullOrEmpty()) {
            // A null or empty saved language falls back to the OEM default's code.
            language = OemManager.mOEM.defaultLanguage().code
        }

        // the help pages' server: the setting, else the brand's own
        val prefix = PreferencesDataStore[PreferencesDataStore.H5_DOCS_URL_PREFIX] ?: "https://help.example:9011/"
        // The timestamp makes each opening a distinct URL: language en gives prefix +
        // Index_en.html?v= plus the current millis.
        val url = prefix + "Index_$language.html?v=" +
                System.currentTimeMillis()
        webView?.loadUrl(url)
        webView?.webViewClient = WebViewUrlLoader()
        // the page's web view is made by super.initData(): the bridge is added to it after that
        setJsBridge(HelpCenterJsBridgeHandler(this))
    }

    class WebViewUrlLoader : WebViewClient() {
        /**
         * Links on the current page's host load here, and all others, including host-less ones, go
         * to ACTION_VIEW, which is ignored if no app can handle them. Returning true always stops
         * the WebView's own loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val host = Uri.parse(url).host
            if (host != null && host == Uri.parse(view.url ?: "").host) {
                view.loadUrl(url)
            } else {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
            }
            return true
        }
    }
}
