package com.alnonix.lmiotappv4

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.startup.InitializationProvider
import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.taltatro.mqtt.sdk.TaltatroMqtt
import config.AppConfig
import datastore.PreferencesDataStore
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stand_in.host.Broker
import stand_in.host.DevicesStandIn
import stand_in.host.GroupsOtaStandIn
import stand_in.host.HostStandIn
import stand_in.host.HostsStandIn
import stand_in.host.LanDiscovery
import stand_in.host.LockIrStandIn
import stand_in.host.SettingsServer
import stand_in.host.SettingsStandIn
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Test plumbing for every test of the later program: the embedded broker with the gateway/cloud
 * stand-in (and its extensions) and the HTTP settings stand-in, one each per JVM; a fresh app
 * (Robolectric made ZyyznApplication for the test: no database or settings of another test) with
 * every address setting on 127.0.0.1; the start from the launcher activity as the system starts
 * it; and small helpers to wait, tap and read toasts and dialogs.
 */
object AppTestSupport {

    /** How long await waits, for a loaded machine; a condition that holds ends the wait at once. */
    const val WAIT_MS = 60000L

    private var broker: Broker? = null
    private var standIn: HostStandIn? = null
    private var settings: SettingsServer? = null
    private val ids = AtomicInteger()
    private val shown = CopyOnWriteArrayList<ActivityController<*>>()

    /**
     * The gateway/cloud stand-in on the shared broker, with the extensions its main() runs
     * (locks and infrared, push settings, host updates and sub-hosts). Moquette can report port 0
     * before it has bound one; another try starts a fresh broker.
     */
    @JvmStatic
    @Synchronized
    fun standIn(): HostStandIn {
        var attempt = 1
        while (standIn == null) {
            val b = Broker()
            val port = b.start()
            try {
                standIn = HostStandIn().start(port).also {
                    LockIrStandIn.on(it)
                    SettingsStandIn.on(it)
                    HostsStandIn.on(it)
                    GroupsOtaStandIn.on(it)
                    DevicesStandIn.on(it)
                }
                broker = b
            } catch (e: org.eclipse.paho.client.mqttv3.MqttException) {
                b.stop()
                if (attempt++ == 3) throw e
            }
        }
        return standIn!!
    }

    /** "127.0.0.1:port", the broker the app is pointed at. */
    @JvmStatic
    fun server(): String {
        standIn()
        return "127.0.0.1:" + broker!!.port
    }

    /** The HTTP settings stand-in (started on first use). */
    @JvmStatic
    @Synchronized
    fun settings(): SettingsServer = settings ?: SettingsServer().also {
        it.start()
        settings = it
    }

    /** A fresh id, so tests don't share users, hosts or devices. */
    @JvmStatic
    fun newId(prefix: String): String = prefix + ids.incrementAndGet() + "x" + System.nanoTime() % 100000

    /**
     * A fresh install: the MQTT connections an earlier test left (the SDKs outlive a Robolectric
     * test) are closed, the app's MQTT server is the broker here and its LAN search goes to
     * 127.0.0.1, and the agreement is [agreed] to. Returns the user id the app uses.
     */
    @JvmStatic
    @JvmOverloads
    fun freshApp(agreed: Boolean = true): String {
        // Robolectric makes a manifest's content providers only when asked; the system makes them
        // at the start (androidx.startup runs the app's initializers there)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        TaltatroMqtt.getInstance().disconnectAllHostServer()
        TaltatroMqtt.getInstance().disconnectMainServer()
        MqttManager.getInstance().disconnectAll()
        PreferencesDataStore.put(PreferencesDataStore.MQTT_SERVER_URI, server())
        PreferencesDataStore.put(PreferencesDataStore.UDP_BROADCAST_IP, "127.0.0.1")
        if (agreed) PreferencesDataStore.put(PreferencesDataStore.agreementAccepted, true)
        return AppConfig.getUserId()
    }

    /** A host at the stand-in that the user is the admin of; its id. */
    @JvmStatic
    fun hostOf(user: String, name: String = "Home"): String {
        val hostId = newId("h")
        standIn().addHost(hostId).name = name
        standIn().addHostUser(hostId, user, "admin")
        return hostId
    }

    /**
     * Starts the launcher activity of the manifest as the system does and follows the screens it
     * opens by itself (each one's next started activity) until one opens nothing; returns that one.
     */
    @JvmStatic
    fun launch(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        while (true) {
            val controller = show(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            idle()
            val next = shadowOf(app).nextStartedActivity ?: return controller
            intent = next
        }
    }

    /** Builds and starts a screen as the system does for this intent; closeAll() closes it. */
    @JvmStatic
    fun <T : Activity> show(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { shown.add(it) }

    /** Closes the screens shown, the last first (the main screen's closing ends the MQTT connections). */
    @JvmStatic
    fun closeAll() {
        for (controller in shown.reversed()) {
            if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        }
        shown.clear()
        idle()
    }

    /** The app's service of this type runs: a screen that binds it gets its binder, as from the system. */
    @JvmStatic
    fun <T : Service> running(type: Class<T>) {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, type)
        val binder = Robolectric.buildService(type, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), binder)
    }

    /** The next activity the app started (from this activity or from the application). */
    @JvmStatic
    fun nextStarted(from: Activity): Intent {
        idle()
        val next = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertNotNull("nothing started", next)
        return next
    }

    @JvmStatic
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A user's pause of [ms] (the click throttles go by the wall clock): the next tap goes through. */
    @JvmStatic
    fun pause(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
    }

    /** Runs the main looper (where the SDKs deliver their answers) until the condition holds or the time is up. */
    @JvmStatic
    fun idleUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        idle()
        return condition()
    }

    @JvmStatic
    fun await(what: String, condition: () -> Boolean) = assertTrue(what, idleUntil(WAIT_MS, condition))

    /** Taps a view and lets the main thread run what the tap posted. */
    @JvmStatic
    fun tap(view: View) {
        assertTrue("not clickable: $view", view.performClick())
        idle()
    }

    @JvmStatic
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The material dialog showing now, or null. */
    @JvmStatic
    fun showingDialog(): MaterialDialog? = ShadowDialog.getLatestDialog().let { if (it is MaterialDialog && it.isShowing) it else null }

    /** The material dialog on top, once shown. */
    @JvmStatic
    fun dialog(): MaterialDialog {
        await("no dialog") { showingDialog() != null }
        return showingDialog()!!
    }

    /** Types [text] into the input dialog on top and confirms it. */
    @JvmStatic
    fun enter(text: String) {
        dialog().findViewById<EditText>(R.id.md_input_message).setText(text)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
    }

    /** The dialog (any kind) on top, once shown. */
    @JvmStatic
    fun anyDialog(): Dialog {
        await("no dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** The phone's Wi-Fi connects, as the system tells the app. */
    @JvmStatic
    fun wifiConnected() {
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
        )
        idle()
    }

    /**
     * Runs the services of this class the app started, as the system would: each is created and
     * handed its intent. Returns how many were run.
     */
    @JvmStatic
    fun <T : Service> runStartedServices(type: Class<T>): Int {
        val app = RuntimeEnvironment.getApplication()
        var n = 0
        val others = ArrayList<Intent>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == type.name) Robolectric.buildService(type, intent).create().startCommand(0, ++n)
            else others.add(intent)
        }
        others.forEach { app.startService(it) }
        return n
    }

    /**
     * A gateway on the LAN: its own broker with a stand-in answering there for [hostId] (whose
     * admin is [user]), and the answer to the app's UDP search; the app's LAN settings point at it.
     */
    class LanHost(hostId: String, user: String) {
        val broker = Broker()
        val standIn: HostStandIn
        val port: Int
        val discovery: LanDiscovery

        init {
            var s: HostStandIn? = null
            var p = 0
            var attempt = 0
            while (s == null) {
                // a port chosen here: moquette can report 0 when asked for its port too early
                ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { p = it.localPort }
                try {
                    broker.start(p)
                    s = HostStandIn().start(p)
                } catch (e: org.eclipse.paho.client.mqttv3.MqttException) {
                    broker.stop()
                    if (++attempt == 3) throw e
                }
            }
            standIn = s
            port = p
            standIn.addHost(hostId)
            standIn.addHostUser(hostId, user, "admin")
            val listenPort = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }
            discovery = LanDiscovery(listenPort)
            val searchPort = discovery.start()
            discovery.addHost(hostId, "00:11:22:33:44:55", "127.0.0.1")
            PreferencesDataStore.put(PreferencesDataStore.UDP_LISTEN_PORT, listenPort)
            PreferencesDataStore.put(PreferencesDataStore.UDP_SEND_PORT, searchPort)
            PreferencesDataStore.put(PreferencesDataStore.HOST_MQTT_PORT, port.toString())
        }

        fun stop() {
            discovery.stop()
            standIn.stop()
            broker.stop()
        }
    }
}
