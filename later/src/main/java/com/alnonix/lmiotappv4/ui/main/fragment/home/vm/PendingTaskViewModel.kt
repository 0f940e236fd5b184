/*
 * Backs a pending-task screen that lists devices and scenes with no secondary area, along with the
 * rooms they can be put in. `hostIdFlow` drives all three lists through `flatMapLatest`, so each
 * list re-queries when the host changes. Two actions, a message count request and a room
 * assignment, launch in `viewModelScope` and report through shared flows. Assignment results go to
 * a scene stream or a device stream, depending on the item's type.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.AreaRepository
import repository.DeviceRepository
import repository.MessageRepository
import repository.SceneRepository
import result.ApiResult
import adapter.PendingTaskAdapter.ItemType
import adapter.PendingTaskAdapter.ItemTypeIndexMap
import androidx.lifecycle.viewModelScope
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject
import com.alnonix.lmiotappv4.model.Area
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class PendingTaskViewModel @Inject constructor(
    val areaRepository: AreaRepository,
    val deviceRepository: DeviceRepository,
    val messageRepository: MessageRepository,
    val sceneRepository: SceneRepository,
) : ViewModel() {

    /**
     * This flow has no replay, so a count emitted while nothing collects is lost.
     */
    private val messageCountFlow = MutableSharedFlow<Int>()
    val messageCountResults = messageCountFlow.asSharedFlow()

    private val sceneResult = MutableSharedFlow<ApiResult<Unit>>()
    val sceneRefreshFlow = sceneResult.asRepositoryResultSharedFlow()

    private val deviceAreaResult = MutableSharedFlow<ApiResult<Unit>>()
    val deviceAreaResults = deviceAreaResult.asRepositoryResultSharedFlow()

    val hostIdFlow = MutableStateFlow<String?>(null)

    val devicePendingFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            // Searches with an empty name, then keeps only devices whose `secondaryAreaId` is null
            // or empty.
            deviceRepository.database.deviceDao().searchByName(it, "").map { list -> list.filter { d -> d.secondaryAreaId.isNullOrEmpty() } }
        }

    val scenePendingFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            // Uses the same empty-name search, then keeps only scenes that have no secondary area.
            sceneRepository.database.sceneDao().searchByName(it, "").map { list -> list.filter { s -> s.secondaryAreaId.isNullOrEmpty() } }
        }

    val areasFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            // Drops areas whose `parentId` equals `Area.PRIMARY_AREA_PARENT_ID`. The remaining
            // areas are the rooms offered.
            areaRepository.database.areaDao().observeByHost(it).map { list -> list.filter { a -> a.parentId != Area.PRIMARY_AREA_PARENT_ID } }
        }

    // The unread messages' count, and a device or scene put in a room

    /** Asks the cloud how many messages wait; the count decides whether the messages' entry shows. */
    fun requestOfRefresh(hostId: String) {
        // Any result that is not a success is ignored, and no count is emitted.
        viewModelScope.launch {
            (messageRepository.getUnDealMsgCount(hostId) as? ApiResult.Success)?.let { messageCountFlow.emit(it.data) }
        }
    }

    /** Puts the device or scene [item] in the room [area] at the host (1016), and in the stored one. */
    fun setArea(hostId: String, item: ItemTypeIndexMap, area: Area) {
        viewModelScope.launch {
            // Any item type other than `SCENE` is treated as a device.
            val scene = item.type == ItemType.SCENE
            val obj = AreaAllObject.Recv.Objects.Object().apply {
                areaId = area.id
                id = item.id
                name = item.name
                status = "0"
                remark = ""
            }
            val result = areaRepository.importObjectToArea(hostId, area.id, area.parentId, if (scene) "scene" else "device", obj)
            // The stored row changes only when the host accepted the item.
            if (result is ApiResult.Success) {
                if (scene) sceneRepository.database.sceneDao().setArea(hostId, item.id, area.parentId, area.id, area.name)
                else deviceRepository.database.deviceDao().setArea(hostId, item.id, area.parentId, area.id, area.name)
            }
            (if (scene) sceneResult else deviceAreaResult).emit(if (result is ApiResult.Failure) ApiResult.Failure(null, result.error) else ApiResult.Success(Unit))
        }
    }
}
