/*
 * HomeViewModel turns a selected host id into home-screen data and one-off events. setHostId
 * pushes the id into hostIdFlow, which replays the latest value. Each derived flow switches on
 * that id with flatMapLatest, so changing host cancels the previous database query and starts one
 * for the new host. A null or empty id yields a fixed fallback instead: an empty list, a zero
 * count or null. Actions such as area control run in viewModelScope and report back through their
 * own MutableSharedFlow, each exposed read-only through asSharedFlow.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import entity.HomeListItem
import item.HostIdItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import repository.AreaRepository
import repository.DeviceRepository
import repository.HomeRepository
import repository.HostRepository
import repository.MessageRepository
import repository.SceneRepository
import result.ApiResult

@HiltViewModel
class HomeViewModel @Inject constructor(
    val homeRepository: HomeRepository,
    val deviceRepository: DeviceRepository,
    val messageRepository: MessageRepository,
    val hostRepository: HostRepository,
    val areaRepository: AreaRepository,
    val sceneRepository: SceneRepository,
) : ViewModel() {

    /**
     * With replay = 1, a collector that subscribes after an emission still receives the latest
     * signal; flows built without replay only reach collectors active at the moment of emit.
     */
    val hostRefreshEvents = MutableSharedFlow<Unit>(replay = 1)

    val hostRefreshState = hostRefreshEvents.asSharedFlow()

    val areaRefreshEvents = MutableSharedFlow<Unit>(replay = 1)

    val areaRefreshState = areaRefreshEvents.asSharedFlow()

    val homeResultEvents = MutableSharedFlow<ApiResult<Unit>>()

    val homeResults = homeResultEvents.asRepositoryResultSharedFlow()

    /**
     * 区域控制事件流
     * */
    val areaControlEvents = MutableSharedFlow<String>()

    /**
     * 区域控制状态
     * */
    val areaControlState = areaControlEvents.asSharedFlow()

    val deleteHostEvents = MutableSharedFlow<Boolean>()

    val deleteHostState = deleteHostEvents.asSharedFlow()

    val hostSetEvents = MutableSharedFlow<Boolean>()

    val hostSetState = hostSetEvents.asSharedFlow()

    val hostDetailEvents = MutableSharedFlow<ApiResult<HostRegister.Recv>>()

    val hostDetailResults =
        hostDetailEvents.asRepositoryResultSharedFlow()

    val hostCountEvents = MutableSharedFlow<Int>()

    val hostCountState = hostCountEvents.asSharedFlow()

    /**
     * 主机id
     * */
    val hostIdFlow = MutableSharedFlow<String?>(replay = 1)

    /**
     * 主页元素集合
     * */
    val homeItems = ArrayList<HomeListItem>()

    /**
     * 主页元素列表
     * */
    @ExperimentalCoroutinesApi
    val homeItemsFlow =
        hostIdFlow.flatMapLatest { hostId ->
            if (hostId.isNullOrEmpty()) {
                // Emitting an empty list, rather than no value, replaces whatever the previous
                // host had shown.
                flow<List<HomeListItem>> {
                    emit(ArrayList())
                }
            } else {
                // The shared homeItems list is cleared and refilled in place on every database
                // emission, and that same list object is what the flow emits each time.
                homeRepository.getHomeItems(hostId)
                    .map { local ->
                        homeItems.clear()
                        // An item is skipped if its type is not 1, 2 or 3, or if the field
                        // matching its type is null.
                        local.forEach { item ->
                            // 条目类型：1 设备，2 场景，3 区域
                            when (item.itemType) {
                                1 -> {
                                    item.device?.let {
                                        homeItems.add(it)
                                    }
                                }

                                2 -> {
                                    item.scene?.let {
                                        homeItems.add(it)
                                    }
                                }

                                3 -> {
                                    item.area?.let {
                                        homeItems.add(it)
                                    }
                                }
                            }
                        }
                        // The host marker is always appended last, after the content items. For
                        // example, two devices and one scene produce four entries, with the
                        // HostIdItem at index 3.
                        homeItems.add(HostIdItem(hostId))
                        homeItems
                    }
            }
        }

    /**
     * 主机设备数量
     * */
    @ExperimentalCoroutinesApi
    val hostDevicesCountFlow = hostIdFlow
        .flatMapLatest { hostId ->
            if (hostId.isNullOrEmpty()) {
                flow {
                    emit(0)
                }
            } else {
                // flatMapLatest cancels this count query when a new id arrives, so a stale host's
                // count is never emitted after a switch.
                hostRepository.database.deviceDao().countByHostId(hostId)
            }
        }

    /**
     * 主页里的未指定区域设备数量
     * */
    @ExperimentalCoroutinesApi
    val hostNotSetAreaDevicesCountFlow =
        hostIdFlow
            .flatMapLatest { hostId ->
                if (hostId.isNullOrEmpty()) {
                    flow {
                        emit(0)
                    }
                } else {
                    // This counts the current host's devices that have no area set, and it
                    // re-queries whenever the host id changes.
                    deviceRepository.database
                        .deviceDao()
                        .countNotSetAreaByHostId(hostId)
                }
            }

    /**
     * 主页里的未指定区域场景数量
     * */
    @ExperimentalCoroutinesApi
    val hostNotSetAreaScenesCountFlow =
        hostIdFlow
            .flatMapLatest { hostId ->
                if (hostId.isNullOrEmpty()) {
                    flow {
                        emit(0)
                    }
                } else {
                    // This is the same pattern as the device count, applied to the host's scenes
                    // that have no area set.
                    sceneRepository.database
                        .sceneDao()
                        .countNotSetAreaByHostId(hostId)
                }
            }

    /**
     * 主机详细信息
     * */
    @ExperimentalCoroutinesApi
    val hostDetailFlow =
        hostIdFlow
            .flatMapLatest { hostId ->
                if (hostId.isNullOrEmpty()) {
                    flow {
                        // Emitting null makes the flow's element type nullable, so collectors must
                        // handle the no-host case.
                        emit(null)
                    }
                } else {
                    hostRepository.database
                        .hostDao()
                        .getById(hostId)
                }
            }

    /**
     * The emit is launched because it is a suspending call; every flow derived from hostIdFlow
     * then switches to the new id.
     */
    fun setHostId(hostId: String?) {
        viewModelScope.launch {
            hostIdFlow.emit(hostId)
        }
    }

    fun deleteHost(hostId: String) {
        viewModelScope.launch {
            hostRepository.deleteHost(hostId)
        }
    }

    /**
     * 控制区域
     * @param hostId 主机id
     * @param areaId 区域id
     * */
    fun controlArea(hostId: String, areaId: String, parenId: String, on: Boolean) {
        viewModelScope.launch {
            // On failure, "-1" is emitted in place of an area id, so collectors can tell a failed
            // request from success by comparing the value with the areaId they sent.
            when (areaRepository.controlArea(hostId, areaId, parenId, on)) {
                is ApiResult.Failure -> areaControlEvents.emit("-1")
                is ApiResult.Success -> areaControlEvents.emit(areaId)
            }
        }
    }
}
