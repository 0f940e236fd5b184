package com.alnonix.lmiotappv4.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.settings
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import core.LoginStatus
import datastore.PreferencesDataStore
import org.robolectric.Shadows.shadowOf
import stand_in.host.ScenePageServer
import java.io.File
import java.lang.reflect.Proxy

/** What the web, QR and tester screens' tests share. */
object WebTestSupport {

    /**
     * A fresh app whose user is the admin of a host with a switch (that scenes and automations can
     * use), started from its launcher: the main screen logs in to the host and stores its devices.
     * The host's id and the main screen.
     */
    fun signedInHost(): Pair<String, MainActivity> {
        val user = freshApp()
        // the web pages' newer copies are looked up at the settings stand-in
        PreferencesDataStore.put(PreferencesDataStore.SCENE_HTML_DOWNLOAD_URL, ScenePageServer.on(settings(), File("../src/main/assets/scene")).versionUrl())
        PreferencesDataStore.put(PreferencesDataStore.DEVICE_ADD_HTML_URL_PREFIX, settings().baseUrl() + "/download/")
        val hostId = hostOf(user)
        standIn().addDevice(hostId, "d1", "0100", "Lamp").addProperty("zone_id", "0001")
        val main = launch().get() as MainActivity
        val vm = ViewModelProvider(main)[MainViewModel::class.java]
        await("not logged in to the host") { vm.hostLoginState.value.let { it.hostId == hostId && it.state == LoginStatus.LOGGED_HOST } }
        await("the host's devices not stored") { runBlocking { vm.deviceRepository.database.deviceDao().observeByHostId(hostId).first() }.isNotEmpty() }
        return hostId to main
    }

    /** The page's bridge ("androidNotify") in the screen's web view. */
    fun bridge(web: WebView): Any = shadowOf(web).getJavascriptInterface("androidNotify")

    /** A call the page makes on the bridge (on the bridge's thread, as the web view does). */
    fun call(bridge: Any, name: String, vararg args: String) {
        val method = bridge.javaClass.methods.first { it.name == name && it.parameterCount == args.size }
        val t = Thread { method.invoke(bridge, *args) }
        t.start()
        t.join()
        idle()
    }

    /** The text the app last handed the page's [function] (jsRespondsX('…')), once it has. */
    fun answer(web: WebView, function: String): String {
        var last = ""
        await("the page got no $function") {
            last = shadowOf(web).lastEvaluatedJavascript ?: ""
            last.startsWith("$function(")
        }
        return last.substring(function.length + 2, last.length - 2).replace("\\'", "'").replace("\\\\", "\\")
    }

    /**
     * The camera at the scanner's boundary: the frame it gives holds one code with [text], as ML
     * Kit reads it; it goes to the screen's analyzer as a frame's codes do.
     */
    fun scan(screen: Any, text: String) {
        val cameraX = field(screen, "qrCameraX")
        cameraX.javaClass.getDeclaredMethod("getImageAnalysis").apply { isAccessible = true }.invoke(cameraX)
        val analyzer = field(cameraX, "analyzer")
        @Suppress("UNCHECKED_CAST")
        val onResults = field(analyzer, "onResults") as (Bitmap?, List<Barcode>) -> Unit
        val source = Proxy.newProxyInstance(BarcodeSource::class.java.classLoader, arrayOf(BarcodeSource::class.java)) { _, m, _ ->
            when (m.name) {
                "getRawValue", "getDisplayValue" -> text
                "getBoundingBox" -> Rect(10, 10, 110, 110)
                "getFormat" -> Barcode.FORMAT_QR_CODE
                "getValueType" -> Barcode.TYPE_TEXT
                else -> null
            }
        } as BarcodeSource
        onResults(null, listOf(Barcode(source)))
        idle()
    }

    private fun field(o: Any, name: String): Any {
        var c: Class<*>? = o.javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(o)!! }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }
}
