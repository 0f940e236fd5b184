/*
 * Base screen that hosts a pooled CustomWebView. initData takes a view from WebViewPool, or builds
 * one on a MutableContextWrapper, points its context at this activity and attaches it. onDestroy
 * reverses this: it wipes and detaches the view, moves its context to the application and puts it
 * back in the pool. Subclasses register JS bridges under "androidNotify" after super.initData. The
 * screen also shows a download/unzip progress dialog and steps back through page history.
 */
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

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityWebViewBinding
import com.alnonix.lmiotappv4.extensions.realStatusBarHeight
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.alnonix.lmiotappv4.widget.CustomWebView
import com.taltatro.tools.knife.core.KnifeCore

import jsbridge.AndroidJs
import jsbridge.JsBridge
import java.lang.ref.WeakReference

import support.WebViewPool

open class WebActivity : BaseActivity() {

    private val viewBindingDelegate: Lazy<ActivityWebViewBinding> =
        viewBinding(ActivityWebViewBinding::inflate)

    val viewBinding: ActivityWebViewBinding
        get() = viewBindingDelegate.value

    /**
     * Null until initData runs; the helpers below use ?. so calls made earlier do nothing.
     */
    @JvmField
    var webView: CustomWebView? = null

    @JvmField
    var jsBridge: JsBridge? = null

    var progressDialog: MaterialDialog? = null
    var progressBar: ProgressBar? = null
    var progressText: TextView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        setSystemBarSizeMarginAndPadding(viewBinding.root, navMarginBottom = true)

        // 从WebView缓存池中取出一个WebView复用，缓存池为空时新建
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // ifEmpty supplies a one-item list when the pool is empty, so removeFirst always has an
        // element, and a pooled view leaves the pool while this screen holds it.
        val webView = WebViewPool.webViews.ifEmpty {
            val mutableContextWrapper = MutableContextWrapper(this)
            arrayListOf(CustomWebView(mutableContextWrapper))
        }.removeFirst()

        (webView.context as MutableContextWrapper).setBaseContext(this)
        webView.apply {
            // clearHistory hides the previous screen's pages from back navigation, and
            // resumeTimers undoes the pauseTimers call from onDestroy.
            clearHistory()
            resumeTimers()
            this.layoutParams = layoutParams
            viewBinding.webViewLayout.addView(this)
            onPageFinished = { _, _ -> }
        }
        this.webView = webView
    }

    /**
     * The bridge is stored so onDestroy can release it. This method and bindAndroidJs both use the
     * same name, so whichever runs last is the object the page reaches.
     */
    fun setJsBridge(javascriptInterface: JsBridge) {
        this.jsBridge = javascriptInterface
        webView?.addJavascriptInterface(javascriptInterface, "androidNotify")
    }

    /** The editors' bridge: the page's "androidNotify", answering for this screen. */
    fun bindAndroidJs(androidJs: AndroidJs) {
        // A weak reference lets this screen be collected after it is destroyed, even while the
        // bridge object lives on.
        androidJs.activityRef = WeakReference(this)
        webView?.addJavascriptInterface(androidJs, "androidNotify")
    }

    fun addStatusBarBackground() {
        val color = if (ThemeManager.currentTheme === Theme.DEFAULT) Color.BLACK else ThemeManager.getPrimaryColor(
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
        // Posting runs the dialog update on the UI thread, so this may be called from other
        // threads.
        webView?.post { updateDownloadDialog(progress) }
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun showUpdateConfirmDialog(l: (MaterialDialog) -> Unit) {
        MaterialDialog(this, ModalDialog).show {
            message(R.string.device_add_local_html_update_msg)
            positiveButton(R.string.yes, click = l)
            negativeButton(R.string.negate)
        }
    }

    fun updateDownloadDialog(progress: Int) {
        // 200 marks the end: the dialog is dismissed if it is showing, and nothing else happens,
        // even when no dialog was ever made.
        if (progress == 200) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            return
        }
        if (progressDialog == null) {
            progressDialog = MaterialDialog(this, ModalDialog).apply {
                lifecycleOwner(this@WebActivity)
                customView(R.layout.dialog_loading_progress)
                noAutoDismiss()
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                progressBar = findViewById(R.id.dialog_loading_progress_bar)
                progressText = findViewById(R.id.dialog_loading_progress_text)
                // Clearing the field on dismiss makes the next progress value build a new dialog.
                setOnDismissListener { progressDialog = null }
            }
            progressDialog!!.show()
        }
        progressBar?.progress = progress
        // Up to 100 the text says downloading. Above that, e.g. at 150, the bar is set to 150 and
        // the text says unzipping.
        progressText?.text =
            if (progress <= 100) getString(R.string.device_add_local_html_downloading_msg) else getString(
                R.string.device_add_local_html_unzip_msg
            )
    }

    var pendingReload = false
    /**
     * A first history entry that is a data: HTML page is never returned to. With history [data
     * page, A, B], back from B goes to A, but back from A (index 1) closes the screen.
     */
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

    override fun onDestroy() {
        // The view is wiped and detached rather than destroyed. Its base context moves to the
        // application so the pool does not hold this screen. The finally block returns it to the
        // pool even if a step threw, and the contains check stops it being added twice.
        super.onDestroy()
        // 避免内存泄露。
        jsBridge?.release()
        if (webView != null) {
            try {
                webView!!.apply {
                    stopLoading()
                    loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                    clearHistory()
                    // pauseTimers affects all WebViews in the process; the next initData resumes
                    // them.
                    pauseTimers()
                    clearFormData()
                    removeJavascriptInterface("androidNotify")
                    handler?.removeCallbacksAndMessages(null)
                    onPageFinished = null
                    (parent as ViewGroup?)?.removeView(this)
                    (context as MutableContextWrapper).setBaseContext(KnifeCore.app)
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
