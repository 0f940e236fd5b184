package com.alnonix.lmiotappv4.ui.test

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import com.microsoft.appcenter.crashes.Crashes
import java.util.Date
import java.io.File
import androidx.core.content.FileProvider
import com.taltatro.tools.knife.core.KnifeCore
import repository.AutoRepository
import repository.DeviceRepository
import repository.SceneRepository
import result.ApiResult

/**
 * The tester screens' data: the host's devices, automations and scenes to choose from, and the
 * records the host logged (of a device, of an automation, or of all of them: the host's).
 */
@HiltViewModel
class TestViewModel @Inject constructor(
    application: Application,
    private val deviceRepository: DeviceRepository,
    private val autoRepository: AutoRepository,
    private val sceneRepository: SceneRepository
) : AndroidViewModel(application) {

    /**
     * No replay and no buffer: collectors only see lists emitted after they subscribe, and an emit
     * with no collectors is dropped.
     */
    private val devicesFlow = MutableSharedFlow<Uri>()
    val devicesLiveData = devicesFlow.asSharedFlow()

    // the scenes (for the scene detail test) and the automations, as their collectors read them
    private val autoFlow = MutableSharedFlow<List<Scene>>()
    val autoLiveData = autoFlow.asSharedFlow()

    private val sceneFlow = MutableSharedFlow<List<Auto>>(1)
    val sceneLiveData = sceneFlow.asSharedFlow()

    private val groupFlow = MutableSharedFlow<List<Record>>(1)
    val groupLiveData = groupFlow.asSharedFlow()


    private val roomFlow = MutableSharedFlow<CrashReport>()
    val roomLiveData = roomFlow.asSharedFlow()

    /** The last crash: when the app had started, when it crashed, with what, on which thread. */
    class CrashReport(val appStartTime: Date?, val crashTime: Date?, val crashMessage: String?, val threadName: String?)


    val searchQuery = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest cancels the previous search when the query changes. StateFlow skips equal
     * consecutive queries, and the initial null is passed to searchDevices too.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val deviceResults = searchQuery.asStateFlow().flatMapLatest { query ->
        // 每次 query 变化时调用 repository
        deviceRepository.searchDevices(query)
    }

    /** The report's lines in a file the share chooser can hand to another app. */
    suspend fun shareLogs(logs: List<String>) {
        val app = getApplication<Application>()
        val file = File(app.cacheDir, "report.txt").apply { writeText(logs.joinToString("\n")) }
        devicesFlow.emit(FileProvider.getUriForFile(app, KnifeCore.fileProviderAuthority, file))
    }

    /** The last session's crash, if it crashed (the crash reporter's record). */
    suspend fun checkLastCrash() {
        Crashes.getLastSessionCrashReport().get()?.let {
            roomFlow.emit(CrashReport(it.appStartTime, it.appErrorTime, it.stackTrace, it.threadName))
        }
    }

    /** The host's scenes, to choose one for the scene edit page's test. */
    suspend fun loadSceneDetail(hostId: String) {
        autoFlow.emit(sceneRepository.database.sceneDao().searchByName(hostId, "").first())
    }

    /** The host's automations, to choose one for the automation edit page's test. */
    suspend fun loadAutoDetail(hostId: String) {
        (autoRepository.getAutoList(hostId) as? ApiResult.Success)?.let { sceneFlow.emit(it.data) }
    }

    /** The host's automations to choose from, and all the host's records (its devices' and automations'), newest first. */
    suspend fun queryRecords(hostId: String) {
        val autos = (autoRepository.getAutoList(hostId) as? ApiResult.Success)?.data.orEmpty()
        sceneFlow.emit(autos)
        val devices = deviceRepository.searchDevices(hostId).first()
        val records = devices.flatMap { records(hostId, it.deviceId, it.deviceName) } + autos.flatMap { records(hostId, it.id, it.name) }
        groupFlow.emit(records.sortedByDescending { it.execTime })
    }

    fun queryDeviceRecords(device: Device) {
        viewModelScope.launch { groupFlow.emit(records(device.hostId, device.deviceId, device.deviceName)) }
    }

    fun queryAutoRecords(auto: Auto) {
        val hostId = searchQuery.value ?: return
        viewModelScope.launch { groupFlow.emit(records(hostId, auto.id, auto.name)) }
    }

    /** What the host logged of one device or automation (none when it answers with a failure). */
    private suspend fun records(hostId: String, id: String, name: String): List<Record> =
        (deviceRepository.getDeviceRecord(hostId, id) as? ApiResult.Success)?.data.orEmpty().map { it.toRecord(name) }

    private fun DeviceRecord.Recv.Record.toRecord(name: String) = Record(
        id.orEmpty(), this.name ?: name, status.orEmpty(), recordType.orEmpty(), execTime.orEmpty(), reportTime.orEmpty(), reportStatus.orEmpty()
    )
}
