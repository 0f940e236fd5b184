package support

import com.alnonix.lmiotappv4.widget.CustomWebView

/** Web views a closed web screen handed back, for the next one to reuse. */
object WebViewPool {
    val webViews = ArrayList<CustomWebView>()
}
