/*
 * Lets a device control screen read a host's scene list, bind a scene to a switch key and fetch a
 * device's bound scenes, all through SceneRepository. Each action launches a coroutine in
 * viewModelScope and emits the repository's ApiResult into a private MutableSharedFlow, which the
 * screen reads through the matching exposed result flow.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import repository.SceneRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import result.ApiResult

@HiltViewModel
class DeviceControlSceneViewModel @Inject constructor(
    private val repository: SceneRepository
) : ViewModel() {

    /** The stored scenes of the host, which a key can run. */
    val scenes = repository.getSceneList(null)

    /**
     * Has no replay, so a result emitted while nothing collects is dropped rather than kept for a
     * later collector.
     */
    private val sceneSwitchFlow = MutableSharedFlow<ApiResult<Unit>>()
    val sceneSwitchResult = sceneSwitchFlow.asRepositoryResultSharedFlow()

    private val sceneCommandFlow = MutableSharedFlow<ApiResult<Unit>>()
    val sceneCommandResult = sceneCommandFlow.asRepositoryResultSharedFlow()

    private val sceneActionFlow = MutableSharedFlow<ApiResult<Unit>>()
    val sceneActionResult = sceneActionFlow.asRepositoryResultSharedFlow()

    private val bindScenesFlow = MutableSharedFlow<ApiResult<SceneSwitchBind.BindSceneRecv>>()
    val bindScenesResult = bindScenesFlow.asRepositoryResultSharedFlow()

    /**
     * Passes the key's switchUuid through, whereas sendSceneCommand calls the same repository
     * method with null in that place; both pass null as the third argument.
     */
    fun switchScene(hostId: String, sceneId: String, switchIndex: Int, switchUuid: String?, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            sceneSwitchFlow.emit(
                repository.bindSceneSwitch(hostId, switchUuid, null, sceneId, switchIndex, deviceType, zoneId)
            )
        }
    }

    fun getBindScenes(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            bindScenesFlow.emit(repository.getBindScenes(hostId, deviceId, deviceType))
        }
    }

    fun sendSceneCommand(hostId: String, sceneId: String?, tapIndex: Int, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            sceneCommandFlow.emit(repository.bindSceneSwitch(hostId, null, null, sceneId, tapIndex, deviceType, zoneId))
        }
    }

}
