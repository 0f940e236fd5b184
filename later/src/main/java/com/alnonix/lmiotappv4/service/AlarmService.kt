/*
 * Runs a bound Android service that receives device reports from the MQTT report API and sends
 * them on to the database, to JSON status listeners and to listeners registered on the binder.
 * onCreate installs the report callbacks, and onDestroy removes them and cancels the coroutine
 * scope, so the callbacks only run while the service is alive. Each callback notifies in-process
 * listeners synchronously on the calling thread and pushes database writes and alarm handling into
 * a coroutine on the default dispatcher. Clients reach the listener lists through the LocalBinder,
 * which AlarmServiceConnector obtains by binding with auto-create.
 */
package com.alnonix.lmiotappv4.service

import alarm.handleElectricLeakage
import alarm.handleOnlineStatus
import alarm.handleWaitUnlock
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.google.gson.GsonBuilder
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.toDeviceStateRecv
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.mapper.toDbDevice
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.api.ReportMsgApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv.AddDevice
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv
import com.taltatro.mqtt.sdk.bean.device.DeviceOta
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.taltatro.mqtt.sdk.bean.device.backgroundmusic.BackgroundMusicReport
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import mqtt.stopDeviceStatusSync
import sensor.SensorDeviceHandler
import utils.AppTypeAdapterFactory
import utils.GsonHolder

@AndroidEntryPoint(Service::class)
class AlarmService : Hilt_AlarmService() {

    companion object {
        /**
         * Set to true in onCreate and back to false only after super.onDestroy has run, so it
         * reports whether an instance is currently between those two calls.
         */
        var running = false
    }

    /**
     * In-process binder that onBind returns; clients add themselves to these lists, and the report
     * callbacks iterate them in insertion order.
     */
    class LocalBinder : Binder() {
        val statusListeners = ArrayList<StatusListener>()
        val otaListeners = ArrayList<OtaListener>()
        val deviceListeners = ArrayList<DeviceListener>()
        val infraredListeners = ArrayList<InfraredListener>()

        fun removeStatusListener(listener: StatusListener) {
            statusListeners.remove(listener)
        }

        interface StatusListener {
            fun onStatus(deviceStateRecv: DeviceStateRecv)
        }

        interface OtaListener {
            fun onOtaReport(report: DeviceOta.Report)
        }

        interface DeviceListener {
            fun onAdd(hostId: String, addDevice: AddDevice)
            fun onDelete(hostId: String, removeDevice: AddDevice)
        }

        interface InfraredListener {
            fun onInfraredLearn(recv: InfraredForwarderLearing.Recv)
        }

        /**
         * Filled only from the offline mutual-control setting report; onDestroy clears this list
         * together with the infrared, device and OTA lists.
         */
        val offlineBindListeners = ArrayList<OfflineBindListener>()
        interface OfflineBindListener {
            fun onOfflineBind(deviceBindRecv: DeviceBindRecv)
        }
    }

    /**
     * All background work in this service runs in this scope, which onDestroy cancels, so
     * unfinished database writes and alarm handlers stop with the service.
     */
    private val scope by unsafeLazy { CoroutineScope(Dispatchers.Default) }
    /**
     * Lazy, so every bind gets the same binder instance and the same listener lists.
     */
    private val binder by unsafeLazy { LocalBinder() }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    @Inject
    internal lateinit var mMqtt: MqttManager

    @Inject
    lateinit var mDatabase: AppDatabase

    override fun onCreate() {
        super.onCreate()
        running = true
        // Fails fast when the MQTT client has not been injected
        mMqtt
        // Installs the single device-report handler; onDestroy replaces it with null.
        ReportMsgApi.setOnDeviceReport(object : ReportMsgApi.OnDeviceReport {
            override fun onAdd(hostId: String, addDevice: AddDevice) {
                // The insert runs in the background while the listeners below are called at once,
                // so a listener can run before the new row is stored.
                scope.launch {
                    val device = addDevice.toDbDevice(hostId)
                    mDatabase.roomDao().insert(listOf(device))
                }
                binder.deviceListeners.forEach { it.onAdd(hostId, addDevice) }
            }

            override fun onBackgroundMusicReport(backgroundMusicReport: BackgroundMusicReport) {
                val stateRecv = backgroundMusicReport.toDeviceStateRecv()
                // The first caller builds a Gson with AppTypeAdapterFactory and stores it in
                // GsonHolder; later calls, from any of these callbacks, reuse the stored instance.
                val gson = GsonHolder.gson ?: GsonBuilder()
                    .registerTypeAdapterFactory(AppTypeAdapterFactory())
                    .create()
                    .also { GsonHolder.gson = it }
                // The report is converted to the common DeviceStateRecv shape first, so status
                // listeners receive the same JSON form as for ordinary state reports.
                val content = gson.toJson(stateRecv)
                DeviceStatusManager.notifyListeners(content)
            }

            override fun onDelete(hostId: String, removeDevice: AddDevice) {
                scope.launch {
                    // The cached state is removed synchronously while the database delete runs in
                    // the background.
                    mDatabase.roomDao().deleteById(removeDevice.id)
                }
                DeviceStatusManager.removeState(removeDevice.id)
                binder.deviceListeners.forEach { it.onDelete(hostId, removeDevice) }
            }

            override fun onGetStatusReport(deviceStateRecvList: MutableList<DeviceStateRecv>) {
                // Each state in the list is serialized and broadcast on its own; an empty list
                // broadcasts nothing.
                for (d in deviceStateRecvList) {
                    val gson = GsonHolder.gson ?: GsonBuilder()
                        .registerTypeAdapterFactory(AppTypeAdapterFactory())
                        .create()
                        .also { GsonHolder.gson = it }
                    val content = gson.toJson(d)
                    DeviceStatusManager.notifyListeners(content)
                }
            }

            override fun onOfflineMutualControlSettingReport(deviceBindRecv: DeviceBindRecv) {
                binder.offlineBindListeners.forEach {
                    it.onOfflineBind(deviceBindRecv)
                }
            }

            override fun onOta(report: DeviceOta.Report) {
                scope.launch {
                    withContext(Dispatchers.Main) {
                        // Only these three status strings raise a notification; any other status
                        // shows nothing, yet the OTA listeners below still receive every report.
                        when (report.status) {
                            "otaSuccess" -> NotificationHelper.show(
                                applicationContext,
                                getString(R.string.device_detail_ota),
                                getString(R.string.device_ota_update_finished),
                                "CHANNEL_ID_DEVICE_OTA_UPDATE_STATE",
                                notifyManually = true
                            )
                            "otaFailed", "md5error" -> NotificationHelper.show(
                                applicationContext,
                                getString(R.string.device_detail_ota),
                                getString(R.string.device_ota_update_failed),
                                "CHANNEL_ID_DEVICE_OTA_UPDATE_STATE",
                                notifyManually = true
                            )
                        }
                    }
                }
                binder.otaListeners.forEach {
                    it.onOtaReport(report)
                }
            }

            override fun onSensorStatusReport(deviceSensorReportRecv: DeviceSensorReportRecv) {
                val stateRecv = deviceSensorReportRecv.toDeviceStateRecv()
                val gson = GsonHolder.gson ?: GsonBuilder()
                    .registerTypeAdapterFactory(AppTypeAdapterFactory())
                    .create()
                    .also { GsonHolder.gson = it }
                DeviceStatusManager.notifyListeners(gson.toJson(stateRecv))
                scope.launch {
                    // The JSON broadcast above happens for every sensor report, but the sensor
                    // handler runs on the main thread only when the database has a device with
                    // that id.
                    mDatabase.roomDao().findById(deviceSensorReportRecv.id)?.let { device ->
                        withContext(Dispatchers.Main) {
                            SensorDeviceHandler.handle(
                                this@AlarmService,
                                deviceSensorReportRecv,
                                device
                            )
                        }
                    }
                }
            }

            override fun onStatusReport(deviceStateRecv: DeviceStateRecv) {
                // Binder listeners get the raw object before the JSON broadcast; the three
                // handlers below each run in their own coroutine, so their order is not fixed.
                binder.statusListeners.forEach { it.onStatus(deviceStateRecv) }
                val gson = GsonHolder.gson ?: GsonBuilder()
                    .registerTypeAdapterFactory(AppTypeAdapterFactory())
                    .create()
                    .also { GsonHolder.gson = it }
                DeviceStatusManager.notifyListeners(gson.toJson(deviceStateRecv))
                // Online-status handling runs for every report that carries an id.
                deviceStateRecv.id?.let {
                    scope.launch {
                        handleOnlineStatus(this@AlarmService, it)
                    }
                }
                // Leakage handling needs both a non-null leakage field and an id.
                if (deviceStateRecv.electricLeakage != null) {
                    deviceStateRecv.id?.let {
                        scope.launch {
                            handleElectricLeakage(
                                this@AlarmService,
                                it,
                                deviceStateRecv
                            )
                        }
                    }
                }
                deviceStateRecv.id?.let {
                    // The comparison is case-sensitive, and a null status never matches.
                    if ("wait_unlock".equals(deviceStateRecv.status, false)) {
                        scope.launch {
                            handleWaitUnlock(this@AlarmService, it)
                        }
                    }
                }
            }
        })

        // Fails fast when the MQTT client has not been injected
        mMqtt
        // The infrared handler only forwards learning results to the binder listeners.
        ReportMsgApi.setOnInfraredReport { recv ->
            binder.infraredListeners.forEach { it.onInfraredLearn(recv) }
        }
    }

    override fun onDestroy() {
        binder.offlineBindListeners.clear()
        binder.infraredListeners.clear()
        binder.deviceListeners.clear()
        binder.otaListeners.clear()
        // Fails fast when the MQTT client has not been injected
        mMqtt
        ReportMsgApi.setOnDeviceReport(null)
        // An empty handler is installed here instead of null, so infrared reports that arrive
        // after destruction are dropped.
        ReportMsgApi.setOnInfraredReport { }
        // Launched on DeviceStatusManager's scope, so the call is not cancelled by scope.cancel
        // below.
        DeviceStatusManager.scope.launch {
            stopDeviceStatusSync()
        }
        // Cancelling after the handlers are removed means no new work is launched into the dead
        // scope.
        scope.cancel()
        super.onDestroy()
        running = false
    }

    object AlarmServiceConnector {
        /**
         * BIND_AUTO_CREATE starts the service if it is not running; the connection is returned so
         * the caller keeps the object it needs to unbind later.
         */
        fun connect(
            context: Context,
            onConnected: (name: ComponentName, service: LocalBinder) -> Unit,
            onDisconnected: (name: ComponentName) -> Unit
        ): AlarmServiceConnection {
            val connection = AlarmServiceConnection(
                onConnected = onConnected,
                onDisconnected = onDisconnected
            )
            context.bindService(
                Intent(context, AlarmService::class.java),
                connection,
                Context.BIND_AUTO_CREATE
            )
            return connection
        }
    }

}
