/*
 * Serves one area's screen: once selectedArea holds an area, devices and scenes each observe the
 * database rows for that area's hostId and id. When the area changes, flatMapLatest cancels the
 * old query and starts a new one. Commands and scene runs go to the device and scene repositories,
 * and their outcomes are emitted on private shared flows. Those flows have no replay or buffer, so
 * an outcome emitted while nothing collects is lost.
 */
package com.alnonix.lmiotappv4.ui.area.vm

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Scene
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.AreaRepository
import repository.DeviceRepository
import repository.SceneRepository
import result.ApiResult

@HiltViewModel
open class AreaDetailViewModel @Inject constructor(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val sceneRepository: SceneRepository,
) : ViewModel() {

    /**
     * Stays null until the screen sets an area, and filterNotNull keeps devices and scenes silent
     * until then; StateFlow skips an equal area, so setting the same one again does not restart
     * either query.
     */
    val selectedArea = MutableStateFlow<Area?>(null)

    /** 随 [selectedArea] 自动刷新 */
    @OptIn(ExperimentalCoroutinesApi::class)
    val devices = selectedArea
        .filterNotNull()
        .flatMapLatest { area ->
            areaRepository.database.deviceDao().observeByArea(area.hostId, area.id)
        }

    @OptIn(ExperimentalCoroutinesApi::class)
    val scenes = selectedArea
        .filterNotNull()
        .flatMapLatest { area ->
            areaRepository.database.sceneDao().observeByArea(area.hostId, area.id)
        }

    /**
     * runScene maps the repository result here: success carries the passed-in scene rather than
     * the repository's value, and failure keeps the error with null data.
     */
    private val _sceneRunResults = MutableSharedFlow<ApiResult<Scene>>()
    val sceneRunResults = _sceneRunResults.asRepositoryResultSharedFlow()

    private val _actionResults = MutableSharedFlow<ApiResult<Unit>>()
    val actionResults = _actionResults.asRepositoryResultSharedFlow()

    /** Sends a device of the room one command ([key], [value]); a refusal is told on actionResults. */
    suspend fun sendCommand(hostId: String, deviceId: String, deviceType: String, zoneId: String, key: String, value: String) {
        // Only a failure is emitted, so actionResults never reports a success, and a successful
        // command produces no event.
        val result = deviceRepository.controlDevice(hostId, deviceId, deviceType, zoneId, key, value)
        if (result is ApiResult.Failure) _actionResults.emit(result)
    }

    /** Runs a scene of the room; the scene comes back on sceneRunResults. */
    suspend fun runScene(scene: Scene) = _sceneRunResults.emit(
        when (val result = sceneRepository.runScene(scene.hostId, scene.id)) {
            is ApiResult.Success -> ApiResult.Success(scene)
            is ApiResult.Failure -> ApiResult.Failure(null, result.error)
        }
    )
}
