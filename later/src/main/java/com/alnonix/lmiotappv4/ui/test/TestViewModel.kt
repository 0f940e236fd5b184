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
    private val shareFileFlow = MutableSharedFlow<Uri>()
    val shareFileResults = shareFileFlow.asSharedFlow()

    // the scenes (for the scene detail test) and the automations, as their collectors read them
    private val scenesFlow = MutableSharedFlow<List<Scene>>()
    val sceneResults = scenesFlow.asSharedFlow()

    private val autosFlow = MutableSharedFlow<List<Auto>>(1)
    val autoResults = autosFlow.asSharedFlow()

    private val recordsFlow = MutableSharedFlow<List<Record>>(1)
    val recordResults = recordsFlow.asSharedFlow()


    private val crashFlow = MutableSharedFlow<CrashReport>()
    val crashResults = crashFlow.asSharedFlow()

    /** The last crash: when the app had started, when it crashed, with what, on which thread. */
    class CrashReport(val appStartTime: Date?, val crashTime: Date?, val crashMessage: String?, val threadName: String?)


    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest cancels the previous search when the query changes. StateFlow skips equal
     * consecutive queries, and the initial null is passed to searchDevices too.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val deviceResults = hostIdFlow.asStateFlow().flatMapLatest { query ->
        // 每次 query 变化时调用 repository
        deviceRepository.searchDevices(query)
    }

    /** The report's lines in a file the share chooser can hand to another app. */
    suspend fun shareLogs(logs: List<String>) {
        val app = getApplication<Application>()
        val file = File(app.cacheDir, "report.txt").apply { writeText(logs.joinToString("\n")) }
        shareFileFlow.emit(FileProvider.getUriForFile(app, KnifeCore.fileProviderAuthority, file))
    }

    /** The last session's crash, if it crashed (the crash reporter's record). */
    suspend fun checkLastCrash() {
        Crashes.getLastSessionCrashReport().get()?.let {
            crashFlow.emit(CrashReport(it.appStartTime, it.appErrorTime, it.stackTrace, it.threadName))
        }
    }

    /** The host's scenes, to choose one for the scene edit page's test. */
    suspend fun loadSceneDetail(hostId: String) {
        scenesFlow.emit(sceneRepository.database.sceneDao().searchByName(hostId, "").first())
    }

    /** The host's automations, to choose one for the automation edit page's test. */
    suspend fun loadAutoDetail(hostId: String) {
        (autoRepository.getAutoList(hostId) as? ApiResult.Success)?.let { autosFlow.emit(it.data) }
    }

    /** The host's automations to choose from, and all the host's records (its devices' and automations'), newest first. */
    suspend fun queryRecords(hostId: String) {
        val autos = (autoRepository.getAutoList(hostId) as? ApiResult.Success)?.data.orEmpty()
        autosFlow.emit(autos)
        val devices = deviceRepository.searchDevices(hostId).first()
        val records = devices.flatMap { records(hostId, it.deviceId, it.deviceName) } + autos.flatMap { records(hostId, it.id, it.name) }
        recordsFlow.emit(records.sortedByDescending { it.execTime })
    }

    fun queryDeviceRecords(device: Device) {
        viewModelScope.launch { recordsFlow.emit(records(device.hostId, device.deviceId, device.deviceName)) }
    }

    fun queryAutoRecords(auto: Auto) {
        val hostId = hostIdFlow.value ?: return
        viewModelScope.launch { recordsFlow.emit(records(hostId, auto.id, auto.name)) }
    }

    /** What the host logged of one device or automation (none when it answers with a failure). */
    private suspend fun records(hostId: String, id: String, name: String): List<Record> =
        (deviceRepository.getDeviceRecord(hostId, id) as? ApiResult.Success)?.data.orEmpty().map { it.toRecord(name) }

    private fun DeviceRecord.Recv.Record.toRecord(name: String) = Record(
        id.orEmpty(), this.name ?: name, status.orEmpty(), recordType.orEmpty(), execTime.orEmpty(), reportTime.orEmpty(), reportStatus.orEmpty()
    )
}
