package jsbridge

import com.alnonix.lmiotappv4.data.js.H5Config
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.google.gson.Gson
import com.taltatro.mqtt.sdk.TaltatroMqtt
import datastore.PreferencesDataStore
import oem.OemManager

/** Runs a page's answer function (`jsRespondsX('…')`) in the screen's page, on the main thread. */
fun WebActivity.evaluateJavascript(script: String) {
    webView?.post { webView?.evaluateJavascript(script, null) }
}

/** A text handed to a page function inside single quotes. */
fun jsString(s: String): String = s.replace("\\", "\\\\").replace("'", "\\'")
    .replace("\n", "\\n").replace("\r", "\\r")

/**
 * What the pages ask first (jsGetConfig): the theme colour, the language, the user and the host,
 * answered with jsRespondsToGetConfig.
 */
fun WebActivity.respondConfig(hostId: String) {
    val language = PreferencesDataStore[PreferencesDataStore.LANGUAGE]
        .takeUnless { it.isNullOrEmpty() } ?: OemManager.mOEM.defaultLanguage().code
    val config = H5Config(
        String.format("#%06X", 0xFFFFFF and ThemeManager.getPrimaryColor(this)),
        language,
        TaltatroMqtt.getInstance().userId,
        hostId,
        "56",
        "0"
    )
    evaluateJavascript("jsRespondsToGetConfig('${jsString(Gson().toJson(config))}')")
}
