package com.alnonix.lmiotappv4.ui.html

import android.annotation.SuppressLint
import android.content.MutableContextWrapper
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_common.l8_2
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityWebViewBinding
import com.alnonix.lmiotappv4.extensions.realStatusBarHeight
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.alnonix.lmiotappv4.widget.CustomWebView

import dialog.AppDialog
import dialog.DefaultDialogStyle

import jsbridge.JsBridge

import support.WebViewPool

open class WebActivity : BaseActivity() {

    private val viewBindingDelegate: Lazy<ActivityWebViewBinding> =
        d0_2.e(ActivityWebViewBinding::inflate, this, true)

    val viewBinding: ActivityWebViewBinding
        get() = viewBindingDelegate.value

    @JvmField
    var webView: CustomWebView? = null

    @JvmField
    var jsBridge: JsBridge? = null

    var progressDialog: AppDialog? = null
    var progressBar: ProgressBar? = null
    var progressText: TextView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        setSystemBarSizeMarginAndPadding(viewBinding.root, auto = true)

        // 从WebView缓存池中取出一个WebView复用，缓存池为空时新建
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val webView = WebViewPool.webViews.ifEmpty {
            val mutableContextWrapper = MutableContextWrapper(this)
            arrayListOf(CustomWebView(mutableContextWrapper))
        }.removeFirst()

        (webView.context as MutableContextWrapper).setBaseContext(this)
        webView.apply {
            clearHistory()
            resumeTimers()
            this.layoutParams = layoutParams
            viewBinding.webViewLayout.addView(this)
            setOnPageFinished { }
        }
        this.webView = webView
    }

    fun setJsBridge(javascriptInterface: JsBridge) {
        this.jsBridge = javascriptInterface
        webView?.addJavascriptInterface(javascriptInterface, "androidNotify")
    }

    fun addStatusBarBackground() {
        val color = if (currentTheme === Theme.DEFAULT) Color.BLACK else ThemeManager.getPrimaryColor(
            this
        )
        val statusBarView = View(this)
        statusBarView.setBackgroundColor(color)
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realStatusBarHeight)
        viewBinding.root.addView(statusBarView, 0, params)
    }

    fun reloadWebView() {
        webView?.post { webView?.loadUrl("javascript:window.location.reload(true);") }
    }

    fun loadUrlDeferred(oldUrl: String) {
        webView?.post { webView?.loadUrl(oldUrl) }
    }

    fun setDownloadProgress(progress: Int) {
        webView?.post { updateDownloadDialog(progress) }
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun showUpdateConfirmDialog(l: (AppDialog) -> Unit) {
        AppDialog(this, DefaultDialogStyle).apply {
            setMessage(R.string.device_add_local_html_update_msg)
            setPositiveButton(R.string.yes, click = l)
            setNegativeButton(R.string.negate)
        }
    }

    fun updateDownloadDialog(progress: Int) {
        if (progress == 200) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            return
        }
        if (progressDialog == null) {
            progressDialog = AppDialog(this, DefaultDialogStyle).apply {
                d0_2.A(this, this@WebActivity)
                l8_2.i(this, R.layout.dialog_loading_progress, null, false, false, 62)
                autoDismiss = false
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                progressBar = findViewById(R.id.dialog_loading_progress_bar)
                progressText = findViewById(R.id.dialog_loading_progress_text)
                setOnDismissListener { progressDialog = null }
            }
            progressDialog!!.show()
        }
        progressBar?.progress = progress
        progressText?.text =
            if (progress <= 100) getString(R.string.device_add_local_html_downloading_msg) else getString(
                R.string.device_add_local_html_unzip_msg
            )
    }

    var pendingReload = false
    override fun onBackPressed() {
        val history = webView?.copyBackForwardList()
        val firstUrl = history?.getItemAtIndex(0)?.originalUrl
        val index = history?.currentIndex ?: -1
        if (webView != null && webView!!.canGoBack()) {
            if (null != firstUrl && firstUrl.startsWith("data:text/html;charset=utf-8")) {
                if (index > 1) {
                    webView?.goBack()
                } else {
                    super.onBackPressed()
                }
            } else {
                webView?.goBack()
            }
        } else {
            super.onBackPressed()
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        // 避免内存泄露。
        jsBridge?.release()
        if (webView != null) {
            try {
                webView!!.apply {
                    stopLoading()
                    loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                    clearHistory()
                    pauseTimers()
                    clearFormData()
                    removeJavascriptInterface("androidNotify")
                    handler?.removeCallbacksAndMessages(null)
                    setOnPageFinished(null)
                    (parent as ViewGroup?)?.removeView(this)
                    (context as MutableContextWrapper).setBaseContext(d0_2.o())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!WebViewPool.webViews.contains(webView!!)) {
                    WebViewPool.webViews.add(webView!!)
                }
            }
        }
    }

    final override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    final override fun onResume() {
        super.onResume()
        webView?.onResume()
    }
}
