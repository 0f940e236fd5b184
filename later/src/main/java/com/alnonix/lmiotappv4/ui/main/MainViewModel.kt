/*
 * Drives the main screen's startup: cloud login, the MQTT connection, fetching the host list and
 * logging in to one host, with each stage published through state flows. A successful MQTT connect
 * launches getHostList, which saves the fetched hosts and calls loginHost for the last-used host
 * or else the first one. loginHost updates hostLoginState, sets the main host on the MQTT SDK and
 * emits the loaded Host on mainHostFlow. On success it also starts device, area and scene loads
 * and broadcasts the host id as a push alias. Hosts observed from the local database pass through
 * HostListFlow, which mirrors them into hostList and uploads them, or sets pendingBackup until
 * backupHostList runs after a cloud login.
 */
package com.alnonix.lmiotappv4.ui.main

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.data.host.HostLoginState
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.api.UdpApi
import core.ConnectionState
import core.LoginStatus
import oem.OemManager as OemConfig
import datastore.PreferencesDataStore
import monitor.MonitorCallback
import mqtt.ConnectRequest
import provider.MqttServiceProviderImpl
import repository.AreaRepository
import repository.DeviceRepository
import repository.HostRepository
import repository.MainRepository
import repository.MqttCallback
import repository.SceneRepository
import repository.getErrorCode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.ApiResult
import java.util.ArrayList

@HiltViewModel
class MainViewModel @Inject constructor(
    application: Application,
    private val mainRepository: MainRepository,
    private val hostRepository: HostRepository,
    val deviceRepository: DeviceRepository,
    val areaRepository: AreaRepository,
    val sceneRepository: SceneRepository
) : AndroidViewModel(application) {

    /**
     * Set by HostListFlowCollector when no cloud session exists yet; backupHostList clears it only
     * after the upload call returns.
     */
    var pendingBackup = false
    /**
     * Written by the MQTT callbacks built in connectMqtt; currentState is updated alongside it in
     * every callback.
     */
    val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.INIT)
    val connectionStateFlow = connectionState.asStateFlow()
    /**
     * Within this class it is only reset to false, by the connected callback.
     */
    var connectPending = false

    /**
     * No replay, so a value emitted while nothing is collecting is lost.
     */
    val hostEventChannel = MutableSharedFlow<Unit>()
    val hostEvents = hostEventChannel.asSharedFlow()

    val cloudLoginState = MutableStateFlow<LoginStatus>(LoginStatus.INIT_CLOUD)
    val cloudLoginStateFlow = cloudLoginState.asStateFlow()

    val hostLoginState = MutableStateFlow(HostLoginState(null, LoginStatus.INIT_HOST))
    val hostLoginStateFlow = hostLoginState.asStateFlow()

    /**
     * replay = 1 lets a collector that subscribes later still receive the latest main host, or
     * null after a failed or empty host fetch.
     */
    private val mainHostChannel = MutableSharedFlow<Host?>(replay = 1)
    val mainHostFlow = mainHostChannel.asSharedFlow()

    /**
     * Snapshot of the latest host list observed from the database, replaced on every emission;
     * backupHostList uploads this snapshot.
     */
    val hostList: ArrayList<Host> = arrayListOf()

    /**
     * Cold flow: every collector runs the backup and hostList side effects for each list it
     * receives.
     */
    val hostListFlow: Flow<List<Host>>

    var initialized = true

    /** Set before the main screen is recreated for a new theme; the recreated screen reads it. */
    val themeChanged = MutableLiveData<Boolean>()

    /**
     * The monitor callback is given this view model; distinctUntilChanged keeps an identical
     * consecutive host list from triggering another backup.
     */
    init {
        UdpApi.setMqttServiceProvider(MqttServiceProviderImpl())
        UdpApi.setMonitorCallback(MonitorCallback(this@MainViewModel))

        hostListFlow = HostListFlow(hostRepository.database.hostDao().observeHosts().distinctUntilChanged(), this)
    }

    /**
     * Unregisters the monitor so the SDK stops calling into this cleared view model.
     */
    override fun onCleared() {
        UdpApi.setMonitorCallback(null)
        super.onCleared()
    }

    /**
     * Returns true as soon as a login is started; loginHost runs asynchronously, so true does not
     * mean logged in. Example: LAST_HOST_ID "B" with hosts [A, B] logs in to B, while a missing or
     * unknown id logs in to A.
     */
    suspend fun autoSelectHost(): Boolean {
        val list = hostRepository.database.hostDao().getHosts()
        if (!list.isNullOrEmpty()) {
            val lastHostId = PreferencesDataStore.get(PreferencesDataStore.LAST_HOST_ID) ?: ""
            if (list.map { it.id }.contains(lastHostId)) {
                loginHost(lastHostId)
            } else {
                loginHost(list[0].id)
            }
            return true
        }
        return false
    }

    /**
     * A cloud login failure returns before hostsDeferred is awaited. On success, if local hosts
     * already existed only the pending backup runs; otherwise the host list is fetched from the
     * cloud first.
     */
    suspend fun restoreCloudLogin(hostsDeferred: Deferred<Boolean>) {
        cloudLoginState.value = LoginStatus.LOGGING_CLOUD
        val result = mainRepository.loginCloud()
        when (result) {
            is ApiResult.Failure -> {
                cloudLoginState.value = LoginStatus.FAILED_CLOUD
                return
            }

            is ApiResult.Success -> {
                cloudLoginState.value = LoginStatus.LOGGED_CLOUD
            }
        }
        if (hostsDeferred.await()) {
            backupHostList()
        } else {
            getHostList()
            backupHostList()
        }
    }

    /**
     * Loads the logged-in host's devices, areas and scenes again (the app came back to the
     * foreground); nothing while no host is logged in.
     */
    suspend fun syncDataWithHome() {
        val state = hostLoginState.value
        val hostId = state.hostId
        if (state.state != LoginStatus.LOGGED_HOST || hostId == null) return
        deviceRepository.loadDevices(hostId)
        areaRepository.loadAreas(hostId)
        sceneRepository.loadScenes(hostId)
    }

    /**
     * Does nothing unless a backup was deferred; if backupHosts throws, the flag stays set and a
     * later call retries.
     */
    suspend fun backupHostList() {

        if (pendingBackup) {
            mainRepository.backupHosts(hostList)
            pendingBackup = false
        }
    }

    /**
     * The server URI falls back to the OEM config when the preference is absent or empty; the user
     * name and password default to empty strings.
     */
    fun connectMqtt() {
        val option = ConnectOption()
        var server = PreferencesDataStore.get(PreferencesDataStore.MQTT_SERVER_URI)
        if (server.isNullOrEmpty()) {
            server = OemConfig.mOEM.serverConfig().mqttServerUri
        }
        option.setServerUri(server)
        option.setUserName(PreferencesDataStore.get(PreferencesDataStore.MQTT_USER_NAME) ?: "")
        option.setPassword(PreferencesDataStore.get(PreferencesDataStore.MQTT_PASSWORD) ?: "")

        val connectingCallback: (String) -> Unit = {
            connectionState.value = ConnectionState.CONNECTING
            currentState = ConnectionState.CONNECTING
        }

        // Every successful connect, including a reconnect, refetches the host list and so logs in
        // to a host again.
        val connectedCallback: (String) -> Unit = {

            connectPending = false

            viewModelScope.launch { getHostList() }

            connectionState.value = ConnectionState.CONNECTED
            currentState = ConnectionState.CONNECTED
        }

        val failureCallback: (String, Throwable) -> Unit = { _, _ ->
            connectionState.value = ConnectionState.FAILURE
            currentState = ConnectionState.FAILURE
        }

        val lostCallback: (String, Throwable) -> Unit = { _, _ ->
            connectionState.value = ConnectionState.LOST
            currentState = ConnectionState.LOST
        }

        // The init and lost-initiative actions are accepted by MqttCallback but do nothing here.
        val initAction: (String, String) -> Unit = { _, _ ->
        }

        val lostInitiativeAction: () -> Unit = {
        }

        val callback = MqttCallback(
            initAction,
            connectingCallback,
            connectedCallback,
            failureCallback,
            lostCallback,
            lostInitiativeAction
        )

        TaltatroMqtt.getInstance().connectMainServer(ConnectRequest(option), callback)
    }

    /**
     * Failure sets FAILED_HOST and an empty list sets EMPTY_HOST; both carry a null host id and
     * clear mainHostFlow. Saving a non-empty list updates the database, so the observed host flow
     * emits it and starts a backup.
     */
    suspend fun getHostList() {

        when (val result = mainRepository.fetchHostList()) {
            is ApiResult.Failure -> {
                hostLoginState.value = HostLoginState(null, LoginStatus.FAILED_HOST)
                mainHostChannel.emit(null)
            }

            is ApiResult.Success -> {
                val list = result.data

                if (list.isEmpty()) {

                    hostLoginState.value = HostLoginState(null, LoginStatus.EMPTY_HOST)
                    mainHostChannel.emit(null)

                } else {

                    hostRepository.saveHostList(list)

                    // 优先自动登录上次登录的主机，否则登录主机列表第一台主机
                    val lastHostId = PreferencesDataStore.get(PreferencesDataStore.LAST_HOST_ID) ?: ""
                    if (list.map { it.id }.contains(lastHostId)) {
                        loginHost(lastHostId)
                    } else {
                        loginHost(list[0].id)
                    }
                }
            }
        }
    }

    /**
     * The id is stored as LAST_HOST_ID before the attempt, so a host that fails still comes first
     * on the next auto-selection.
     */
    fun loginHost(hostId: String) {

        viewModelScope.launch {

            PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)

            hostLoginState.value = HostLoginState(hostId, LoginStatus.LOGGING_HOST)

            val result = hostRepository.loginHost(hostId)

            if (result is ApiResult.Failure) {

                val errorCode = result.error.getErrorCode()
                // Error codes 10025 and 10026 each get their own status, 10001 and 10002 share
                // PERMISSION_LOSE, and any other failure is FAILED_HOST.
                when {
                    "10025" == errorCode -> {
                        hostLoginState.value = HostLoginState(hostId, LoginStatus.WAIT_AUTHORIZE_HOST)
                    }
                    "10026" == errorCode -> {
                        hostLoginState.value = HostLoginState(hostId, LoginStatus.MARK_ERROR_HOST)
                    }
                    "10001" == errorCode || "10002" == errorCode -> {
                        hostLoginState.value = HostLoginState(hostId, LoginStatus.PERMISSION_LOSE)
                    }
                    else -> {
                        hostLoginState.value = HostLoginState(hostId, LoginStatus.FAILED_HOST)
                    }
                }

                // Even after a failure the host becomes the main host and its Host record is
                // emitted, so the UI can show which host the status refers to.
                setMainHost(hostId)

                val host = withContext(viewModelScope.coroutineContext) { hostRepository.loadHost(hostId) }

                mainHostChannel.emit(host)

            } else if (result is ApiResult.Success) {

                // The SDK's main host is set before LOGGED_HOST is published.
                setMainHost(hostId)

                hostLoginState.value = HostLoginState(hostId, LoginStatus.LOGGED_HOST)

                val host = withContext(viewModelScope.coroutineContext) { hostRepository.loadHost(hostId) }
                initialized = true
                // A separate coroutine, so emitting the main host is not held back by the loads;
                // the three loads run one after another inside it.
                viewModelScope.launch {
                    deviceRepository.loadDevices(hostId)
                    areaRepository.loadAreas(hostId)
                    sceneRepository.loadScenes(hostId)
                }

                mainHostChannel.emit(host)

                // register the host id as push alias
                withContext(Dispatchers.Main) {
                    val context = getApplication<Application>()
                    val intent = Intent("com.alnonix.lmiotappv4.data.push.INTENT_FILTER").apply {
                        putExtra("alias", hostId)
                        component = ComponentName(
                            context.packageName,
                            "com.alnonix.lmiotappv4.broadcast.AliasTagSettingsReceiver"
                        )
                    }
                    context.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Runs asynchronously; passing null also clears mainHostFlow for its collectors.
     */
    fun setMainHost(hostId: String?) {
        viewModelScope.launch {
            TaltatroMqtt.getInstance().setMainHost(hostId)
            if (hostId == null) {
                mainHostChannel.emit(null)
            }
        }
    }

    /**
     * Starts the cloud backup in viewModelScope without waiting, so the network call does not
     * block collection. It then replaces hostList and forwards the list downstream.
     */
    private class HostListFlowCollector(
        private val collector: FlowCollector<List<Host>>,
        private val model: MainViewModel,
    ) : FlowCollector<List<Host>> {
        override suspend fun emit(value: List<Host>) {

            model.viewModelScope.launch {

                val sessionId = TaltatroMqtt.getInstance().getCloudSessionId()

                if (sessionId.isNullOrEmpty()) {
                    // no cloud session yet, back up later
                    model.pendingBackup = true
                } else {
                    model.mainRepository.backupHosts(value)
                }
            }
            model.hostList.clear()
            model.hostList.addAll(value)
            collector.emit(value)
        }
    }

    /**
     * Wraps each downstream collector, so the side effects happen while the database flow is being
     * collected.
     */
    private class HostListFlow(
        private val flow: Flow<List<Host>>,
        private val model: MainViewModel
    ) : Flow<List<Host>> {
        override suspend fun collect(collector: FlowCollector<List<Host>>) {
            flow.collect(HostListFlowCollector(collector, model))
        }
    }

    /**
     * Mirrors connectionState; it starts at CONNECTING while connectionState starts at INIT.
     */
    var currentState = ConnectionState.CONNECTING

    /**
     * Built on first access: a red 4dp oval whose 2dp corner radius is half its size, using system
     * display metrics. Example: at density 2.0 the bounds are 8×8 px and the radius is 4 px.
     */
    val dotDrawable: GradientDrawable by unsafeLazy {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        val dotSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            Resources.getSystem().displayMetrics,
        ).toInt()
        drawable.setBounds(0, 0, dotSize, dotSize)
        drawable.setSize(dotSize, dotSize)
        drawable.cornerRadius =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2.0f,
                Resources.getSystem().displayMetrics,
            )
        drawable.setColor(Color.RED)
        drawable
    }

    val busy = MutableLiveData<Boolean>()
}
