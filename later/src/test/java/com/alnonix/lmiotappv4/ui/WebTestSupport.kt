package com.alnonix.lmiotappv4.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import core.LoginStatus
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** What the web, QR and tester screens' tests share. */
object WebTestSupport {

    /**
     * What the main screen does at the start (its MainViewModel, here on [owner]): connects, logs in
     * to the cloud and the user's host, and stores the host's devices, rooms and scenes.
     */
    fun signIn(owner: ComponentActivity, hostId: String): MainViewModel {
        val main = ViewModelProvider(owner)[MainViewModel::class.java]
        main.connectMqtt()
        await("not logged in to the host") { main.hostLoginState.value.let { it.hostId == hostId && it.state == LoginStatus.LOGGED_HOST } }
        return main
    }

    /**
     * A fresh app whose user is the admin of a host with a switch (that scenes and automations can
     * use), logged in to it as the main screen does, on a screen of [ownerType] opened with the
     * host's id; the host's id and that screen.
     */
    fun <T : ComponentActivity> signedInHost(ownerType: Class<T>): Pair<String, T> {
        val user = freshApp()
        val hostId = hostOf(user)
        standIn().addDevice(hostId, "d1", "0100", "Lamp").addProperty("zone_id", "0001")
        val owner = show(ownerType, Intent(RuntimeEnvironment.getApplication(), ownerType).putExtra("hostId", hostId)).get()
        val main = signIn(owner, hostId)
        await("the host's devices not stored") { runBlocking { main.deviceRepository.database.deviceDao().observeByHostId(hostId).first() }.isNotEmpty() }
        return hostId to owner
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
