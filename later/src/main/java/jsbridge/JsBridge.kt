package jsbridge

import com.alnonix.lmiotappv4.ui.html.WebActivity
import java.lang.ref.WeakReference

/** The object a web page calls as `androidNotify`; [release] lets go of the page's screen. */
open class JsBridge(activity: WebActivity) {

    protected val activityRef = WeakReference(activity)

    open fun release() {
        activityRef.clear()
    }
}
