package jsbridge

import android.webkit.JavascriptInterface
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.taltatro.mqtt.sdk.TaltatroMqtt

/** The help centre page's bridge: it asks for the app's settings. */
class HelpCenterJsBridgeHandler(activity: WebActivity) : JsBridge(activity) {

    @JavascriptInterface
    fun jsGetConfig(args: String?) {
        activityRef.get()?.respondConfig(TaltatroMqtt.getInstance().mainHostId ?: "")
    }
}
