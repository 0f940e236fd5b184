/*
 * Serves a host's message history to screens. loadMessages fetches one page from the repository
 * and emits it into a private request flow; the public result flow derived from that request flow
 * is what screens collect. The three paged, filtered and all-message flows follow one private
 * filter value. Each of them switches to a new repository query when that value changes. Device
 * and scene results are built the same way as the message result.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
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

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class MessageHistoryViewModel @Inject constructor(
    private val areaRepository: AreaRepository,
    private val deviceRepository: DeviceRepository,
    private val messageRepository: MessageRepository,
    private val sceneRepository: SceneRepository
) : ViewModel() {

    /**
     * Replay is 0 with room for 7 extra values. An emit suspends only once 7 values are still
     * waiting for a slow subscriber, and nothing is kept for later subscribers.
     */
    private val messagesRequest: MutableSharedFlow<ApiResult<List<Msg>>> = MutableSharedFlow(0, 7)
    val messagesResult: SharedFlow<ApiResult<List<Msg>>> =
        messagesRequest.asRepositoryResultSharedFlow()

    private val deviceRequest: MutableSharedFlow<ApiResult<Unit>> = MutableSharedFlow(0, 7)
    val deviceResult: SharedFlow<ApiResult<Unit>> = deviceRequest.asRepositoryResultSharedFlow()

    private val sceneRequest: MutableSharedFlow<ApiResult<Unit>> = MutableSharedFlow(0, 7)
    val sceneResult: SharedFlow<ApiResult<Unit>> = sceneRequest.asRepositoryResultSharedFlow()


    /**
     * Starts null. filterNotNull keeps the three message flows below silent until a non-null
     * filter is set.
     */
    private val filterState = MutableStateFlow<String?>(null)
    /**
     * transformLatest cancels the query for the old filter when a new filter arrives. Only data
     * for the latest filter is emitted.
     */
    val pagedMessages = filterState.filterNotNull().transformLatest { filter ->
        emitAll(messageRepository.getPagedMessages(filter))
    }
    val filteredMessages = filterState.filterNotNull().transformLatest { filter ->
        emitAll(messageRepository.getFilteredMessages(filter))
    }
    val allMessages = filterState.filterNotNull().transformLatest { filter ->
        emitAll(messageRepository.getAllMessages(filter))
    }

    /**
     * The page number is passed through unchanged with the type fixed to "all". The response
     * reaches collectors through messagesResult.
     */
    fun loadMessages(page: Int, hostId: String) {
        viewModelScope.launch {
            // The emit happens after getMessages returns. If calls overlap, results arrive in the
            // order they finish, not the order they were made.
            messagesRequest.emit(messageRepository.getMessages(hostId, "all", page))
        }
    }
}
