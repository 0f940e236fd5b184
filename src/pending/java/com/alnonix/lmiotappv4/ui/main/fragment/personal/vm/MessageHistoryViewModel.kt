package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import repository.AreaRepository
import repository.DeviceRepository
import repository.MessageRepository
import repository.SceneRepository
import result.ApiResult

class MessageHistoryViewModel(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val messageRepository: MessageRepository,
    private val sceneRepository: SceneRepository
) : ViewModel() {

    private val messagesRequest: MutableSharedFlow<ApiResult<List<Msg>>> = d0_2.b(0, 7)
    val messagesResult: SharedFlow<ApiResult<List<Msg>>> =
        messagesRequest.asRepositoryResultSharedFlow()

    private val deviceRequest: MutableSharedFlow<ApiResult<Unit>> = d0_2.b(0, 7)
    val deviceResult: SharedFlow<ApiResult<Unit>> = deviceRequest.asRepositoryResultSharedFlow()

    private val sceneRequest: MutableSharedFlow<ApiResult<Unit>> = d0_2.b(0, 7)
    val sceneResult: SharedFlow<ApiResult<Unit>> = sceneRequest.asRepositoryResultSharedFlow()


    /**
     * Starts null. filterNotNull keeps the three message flows below silent until a non-null
     * filter is set.
     */
    private val filterState = MutableStateFlow<String?>(null)
    val pagedMessages = gb_2.W0(filterState.filterNotNull()) { filter ->
        emitAll(messageRepository.getPagedMessages(filter))
    }
    val filteredMessages = gb_2.W0(filterState.filterNotNull()) { filter ->
        emitAll(messageRepository.getFilteredMessages(filter))
    }
    val allMessages = gb_2.W0(filterState.filterNotNull()) { filter ->
        emitAll(messageRepository.getAllMessages(filter))
    }

    /**
     * The page number is passed through unchanged with the type fixed to "all". The response
     * reaches collectors through messagesResult.
     */
    fun loadMessages(page: Int, hostId: String) {
        gb_2.r0(d0_2.v(this), null, null, {
            messagesRequest.emit(messageRepository.getMessages(hostId, "all", page))
        }, 3)
    }
}
