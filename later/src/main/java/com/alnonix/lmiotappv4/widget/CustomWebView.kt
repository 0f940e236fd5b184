/*
 * Configures a WebView for script-driven pages and routes its requests, through an
 * InterceptWebViewClient, to a WebRequestInterceptor holding one AssetPathHandler entry.
 */
package com.alnonix.lmiotappv4.widget

import android.content.MutableContextWrapper
import android.webkit.WebSettings
import android.webkit.WebView
import support.InterceptWebViewClient
import webasset.WebRequestInterceptor

/**
 * Takes a MutableContextWrapper, whose base context can be swapped after the view is created.
 */
class CustomWebView(context: MutableContextWrapper) : WebView(context) {
    var onPageFinished: ((WebView?, String?) -> Unit)? = null

    init {
        settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true

            // Plain file access stays on, but pages loaded from file URLs may not read other files
            // or other origins.
            allowFileAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            allowContentAccess = true
            // Loads bypass the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            saveFormData = false
        }

        // Removes any JavaScript interfaces registered under these names.
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")

        val handlers = arrayListOf<WebRequestInterceptor.HandlerEntry>()
        val handler = WebRequestInterceptor.AssetPathHandler(context)
        val assetPathHandler = WebRequestInterceptor.HandlerEntry(handler)
        handlers.add(assetPathHandler)
        val interceptor = WebRequestInterceptor(handlers)
        webViewClient =
            InterceptWebViewClient(interceptor, this)
    }
}
