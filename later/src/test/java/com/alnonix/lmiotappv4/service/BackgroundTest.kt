/*
 * Runs the app in Robolectric against the broker and host data behind standIn() and checks what
 * its background parts do with the hosts' messages. Each test sets up a fresh user and host with
 * freshApp, hostOf and standIn(), launches the app, and then waits with await until a condition
 * holds. A condition may be an entry a listener added to a list, a row in the Room database
 * reached through the Hilt entry point, a notification the shadow notification manager holds, or a
 * change in standIn()'s host data. Services are found by draining the intents the app started and
 * are then built with Robolectric, so a test can look at one only after launch() has run. closeAll
 * runs after every test, whether it passed or failed.
 */
package com.alnonix.lmiotappv4.service

import alarm.AlarmEntryPoint
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alnonix.alnonix_mqtt_sdk.api.HostApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv.AddDevice
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.newId
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.server
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.google.gson.JsonObject
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.api.DeviceApi
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stand_in.host.DevicesStandIn
import stand_in.host.HostsStandIn
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The background, with the app started (ZyyznApplication, the launcher, the main screen logged in
 * to the user's host): the main screen's services get the hosts' reports, the push receiver
 * handles a host's push messages, and the backup worker prunes the cloud's host-list backups.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    /**
     * Read on each access, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The database is looked up through the Hilt entry point on each call, so it is the instance
     * the running app uses.
     */
    private val database: AppDatabase get() = EntryPointAccessors.fromApplication(app, AlarmEntryPoint::class.java).database()

    /**
     * Runs even when a test fails, so nothing a test started is still running in the next test.
     */
    @After
    fun close() = closeAll()

    @Test
    fun hostReportsReachAlarmServicesListenersAndTheDatabase() {
        val hostId = hostOf(freshApp())
        val devices = DevicesStandIn.on(standIn())
        standIn().addDevice(hostId, "sw1", "switch", "Lamp")
        standIn().addDevice(hostId, "door1", "sensor", "Front door")
        launch()
        // Waits for the host's devices to be stored first, so the device changes below are made on
        // a list the app has already loaded.
        await("devices stored") { stored("door1") }
        // onBind is cast to the service's LocalBinder, so a binder of any other type fails the
        // test with a ClassCastException.
        val binder = started(AlarmService::class.java).onBind(Intent()) as AlarmService.LocalBinder
        // The listeners may be called off the test thread while await reads the list from the test
        // thread, so the list must be safe to use from several threads.
        val reports = CopyOnWriteArrayList<String>()
        binder.deviceListeners.add(object : AlarmService.LocalBinder.DeviceListener {
            override fun onAdd(hostId: String, addDevice: AddDevice) { reports.add("add " + addDevice.id) }
            override fun onDelete(hostId: String, removeDevice: AddDevice) { reports.add("delete " + removeDevice.id) }
        })
        binder.statusListeners.add(object : AlarmService.LocalBinder.StatusListener {
            override fun onStatus(deviceStateRecv: DeviceStateRecv) { reports.add("state " + deviceStateRecv.id + " " + deviceStateRecv.onOrOff) }
        })
        binder.otaListeners.add(object : AlarmService.LocalBinder.OtaListener {
            override fun onOtaReport(report: DeviceOta.Report) { reports.add("ota " + report.deviceId + " " + report.status) }
        })

        standIn().pushDeviceState(hostId, "sw1", "onoff", "1")
        // Both places must see the state: the listener's report and the app-wide
        // DeviceStatusManager.
        await("state reported") { "state sw1 1" in reports && DeviceStatusManager.getDeviceState("sw1")?.onOrOff == "1" }

        DeviceApi.search(hostId, "", "", Callback())
        // The host must open permit-join before join() is called, because a device joins only
        // through that open window.
        await("permit-join open") { devices.isPermitJoinOpen(hostId) }
        devices.join(hostId, "sw2", "switch", "01", "Hall light")
        await("added reported and stored") { "add sw2" in reports && stored("sw2") }
        DeviceApi.delete(hostId, "sw1", "switch", "", Callback())
        // The removal must reach both the listener and the database before the test goes on.
        await("removal reported and stored") { "delete sw1" in reports && !stored("sw1") }

        devices.reportSensor(hostId, "door1", "0500", "0001")
        // The alarm notification is titled with the device's name and carries "Alarm" as its text.
        await("alarm shown") { notified("Front door")?.extras?.getString(Notification.EXTRA_TEXT) == "Alarm" }
        assertEquals("0001", DeviceStatusManager.getDeviceState("door1")?.status)

        // the device reports its firmware update done (2004, 10055 "u")
        standIn().pushEvent(hostId, JsonObject().apply {
            // Each key is read from the pushed event by the app, and hostId ties the event to the
            // logged-in host.
            addProperty("opcmd", "10055"); addProperty("opcode", "u"); addProperty("host_id", hostId)
            addProperty("device_id", "sw2"); addProperty("status", "otaSuccess"); addProperty("percent", "100")
        })
        // An update report must reach both the OTA listener and a notification titled "Firmware
        // update".
        await("update reported") { "ota sw2 otaSuccess" in reports && notified("Firmware update") != null }
    }

    @Test
    fun hostReportServicesListenersGetUpdateProgressAndFoundSubHosts() {
        val user = freshApp()
        val hostId = hostOf(user)
        // The host of another user, named "Attic"; the search started below must report its id as
        // a found sub-host.
        val other = hostOf(newId("u"), "Attic")
        launch()
        // Waits for the app to log in to the user's host, so HostReportService has been started by
        // the time started() looks for it.
        await("logged in to the host") { TaltatroMqtt.getInstance().mainHostId == hostId }
        val binder = started(HostReportService::class.java).onBind(Intent()) as HostReportService.HostReportBinder
        val progress = CopyOnWriteArrayList<Int>()
        val found = CopyOnWriteArrayList<String>()
        binder.addOnHostUpdateProgressListener(object : HostReportService.HostReportBinder.OnHostUpdateProgressListener {
            override fun onUpdateProgress(status: Int, hostId: String) { progress.add(status) }
        })
        binder.addHostSlaveListeners(object : HostReportService.HostReportBinder.HostSlaveListener {
            override fun onChildHostSearched(recv: HostSlaveSearch.Recv) { found.add(recv.slaveId) }
            override fun onChildHostSynced(recv: HostSlaveSync.Recv) {}
        })

        val api = HostApi(server(), user, hostId)
        val update = Callback<String>()
        api.updateHostVersion(update)
        // done turns true only in onSuccess, so a failed request makes this wait time out.
        await("update started") { update.done }
        HostsStandIn.on(standIn()).advanceUpdate(hostId)
        await("progress reported") { 102 in progress }
        api.searchSlaveHost(true, Callback())
        await("sub-host found") { other in found }
    }

    @Test
    fun pushesOfTheHostAreHandledAsTheReceiverSays() {
        val hostId = hostOf(freshApp())
        standIn().addDevice(hostId, "sw1", "switch", "Lamp")
        standIn().addDevice(hostId, "lock1", "gateLock", "Door lock")
        standIn().getHost(hostId).scenes["sc1"] = JsonObject().apply { addProperty("scene_id", "sc1"); addProperty("scene_name", "Evening") }
        launch()
        await("devices and scenes stored") { stored("lock1") && scenes(hostId).contains("sc1") }

        // the host tells of a device and a scene removed there
        synchronized(standIn()) { standIn().getHost(hostId).devices.remove("sw1") }
        // The device is taken out of the host's data before the push, so the host's list and the
        // push say the same thing.
        push(hostId, "device", "003", "sw1")
        await("device removed") { !stored("sw1") }
        // The scene is changed under standIn()'s monitor, the same lock the device removal above
        // takes.
        synchronized(standIn()) { standIn().getHost(hostId).scenes.remove("sc1") }
        push(hostId, "scene", "003", "sc1")
        await("scene removed") { !scenes(hostId).contains("sc1") }
        push(hostId, "lock", "001", "lock1")
        var unlock: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so it is kept in unlock
        // the moment it appears.
        await("lock screen opened") { shadowOf(app).nextStartedActivity?.also { unlock = it } != null }
        assertEquals("com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity", unlock!!.component!!.className)
        assertEquals("lock1", unlock!!.getStringExtra("EXTRA_DEVICE_ID"))
        assertEquals(1, unlock!!.getIntExtra("EXTRA_DOOR_LOCK_REQUEST_UNLOCK", 0))
        // The alarm's msg_config text becomes the notification's text, and the device's name
        // becomes its title.
        push(hostId, "alarm", "002", "lock1", "Someone is at the door")
        await("alarm shown") { notified("Door lock")?.extras?.getString(Notification.EXTRA_TEXT) == "Someone is at the door" }
    }

    @Test
    fun theBackupWorkerKeepsTheFirstFourAndTheLastHostListBackups() {
        val user = freshApp()
        hostOf(user)
        // Gives the user a cloud account, which the backup worker needs before it can list and
        // delete backups.
        standIn().addAccount(user, "123456")
        // six backups of earlier runs; the cloud lists them newest first
        val earlier = (1..6).map { standIn().addBackup(user, "host_list", "{}") }.reversed()
        val main = launch().get() as MainActivity
        // the host list backed up as the main screen's host switcher shows it
        main.lifecycleScope.launch { ViewModelProvider(main)[MainViewModel::class.java].hostListFlow.collect {} }
        // Five backups must remain, and the newest of them must be the app's own, which is not
        // among the earlier ones.
        await("redundant backups deleted") { standIn().backups(user).size == 5 && standIn().backups(user)[0] !in earlier }
        // of the earlier ones, the newest (after the app's own) and the oldest are left
        val kept = earlier.filter { it in standIn().backups(user) }
        // With 5 left and 1 of them the app's own, kept holds 4 entries, so this expects
        // earlier.take(3) followed by the oldest earlier backup.
        assertEquals(earlier.take(kept.size - 1) + earlier.last(), kept)
    }

    /**
     * Wraps the message twice: the message JSON goes in as a string under "MsgType", and that JSON
     * goes in as a string extra. The broadcast is sent only to the app's own package. obj_type is
     * always "gateLock", and a config that is left out is written as JSON null.
     */
    private fun push(hostId: String, type: String, operCode: String, objId: String, config: String? = null) {
        val message = JsonObject().apply {
            addProperty("hostid", hostId); addProperty("msg_type", type); addProperty("oper_code", operCode); addProperty("obj_id", objId)
            addProperty("obj_type", "gateLock"); addProperty("msg_config", config)
        }
        val extra = JsonObject().apply { addProperty("MsgType", message.toString()) }
        app.sendBroadcast(
            Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.packageName)
                .putExtra("cn.jpush.android.EXTRA", extra.toString())
        )
    }

    /**
     * True when roomDao's findById returns a row for the id; the query runs blocking on the test
     * thread.
     */
    private fun stored(deviceId: String) = runBlocking { database.roomDao().findById(deviceId) } != null

    /**
     * Takes only the first value of the flow, so it returns the scene ids the database holds right
     * now.
     */
    private fun scenes(hostId: String) = runBlocking { database.sceneDao().searchByName(hostId, "").first() }.map { it.id }

    /**
     * Returns the newest notification with this title, or null when there is none.
     */
    private fun notified(title: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .lastOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }

    /** The app's started service of this type, created and started as the system does. */
    private fun <T : Service> started(type: Class<T>): T {
        var intent: Intent
        do {
            // Every intent that is skipped is taken off the queue. If the queue runs out before an
            // intent for the type turns up, the test fails.
            intent = shadowOf(app).nextStartedService ?: throw AssertionError(type.simpleName + " not started")
        } while (intent.component?.className != type.name)
        // Creates the service and then starts it with flags 0 and start id 1, the same order the
        // system uses.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    /**
     * done is volatile because the SDK's callback thread writes it while await reads it; onFailure
     * leaves done false.
     */
    private class Callback<T> : IBaseCallback<T> {
        @Volatile var done = false
        override fun onSuccess(data: T, code: Int, message: String?) { done = true }
        override fun onFailure(code: Int, message: String?) {}
    }
}
