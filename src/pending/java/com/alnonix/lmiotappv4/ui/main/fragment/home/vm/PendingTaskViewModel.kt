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
import result.RepositoryResult

class PendingTaskViewModel(
    val areaRepository: AreaRepository,
    val deviceRepository: DeviceRepository,
    val messageRepository: MessageRepository,
    val sceneRepository: SceneRepository,
) : ViewModel() {

    /**
     * There is no replay, so values emitted while nothing is collecting are dropped.
     */
    private val deviceFlag = MutableSharedFlow<Int>()
    val deviceRefreshFlow = deviceFlag.asSharedFlow()

    private val sceneResult = MutableSharedFlow<RepositoryResult<Unit>>()
    val sceneRefreshFlow = sceneResult.asRepositoryResultSharedFlow()

    private val messageResult = MutableSharedFlow<RepositoryResult<Unit>>()
    val messageRefreshFlow = messageResult.asRepositoryResultSharedFlow()

    val hostIdFlow = MutableStateFlow<String?>(null)

    /**
     * Each pending flow waits for a host id, and a new id cancels the previous host's flow.
     * Setting the id back to null is filtered out, so the last host's flow keeps running.
     */
    val devicePendingFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            deviceRepository.pendingDevicesFlow(it)
        }

    val scenePendingFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            sceneRepository.pendingScenesFlow(it)
        }

    val messagePendingFlow = hostIdFlow.filterNotNull()
        .flatMapLatest {
            messageRepository.pendingMessagesFlow(it)
        }
}
