package support

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alnonix.lmiotappv4.widget.CustomWebView
import webasset.WebRequestInterceptor

/** Answers the requests the interceptor serves and tells the web view when a page has finished. */
class InterceptWebViewClient(
    private val interceptor: WebRequestInterceptor,
    private val webView: CustomWebView
) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        interceptor.shouldInterceptRequest(request.url)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.onPageFinished?.invoke(view, url)
    }
}
