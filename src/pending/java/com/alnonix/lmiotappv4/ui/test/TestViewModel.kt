package com.alnonix.lmiotappv4.ui.test

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import repository.AutoRepository
import repository.DeviceRepository
import repository.SceneRepository

class TestViewModel(
    application: Application,
    private val deviceRepository: DeviceRepository,
    private val autoRepository: AutoRepository,
    private val sceneRepository: SceneRepository
) : AndroidViewModel(application) {

    /**
     * No replay and no buffer: collectors only see lists emitted after they subscribe, and an emit
     * with no collectors is dropped.
     */
    private val devicesFlow = MutableSharedFlow<List<Device>>()
    val devicesLiveData = devicesFlow.asSharedFlow()

    private val autoFlow = MutableSharedFlow<List<Any>>()
    val autoLiveData = autoFlow.asSharedFlow()

    private val sceneFlow = MutableSharedFlow<List<Any>>()
    private val sceneLiveData = sceneFlow.asSharedFlow()

    private val groupFlow = MutableSharedFlow<List<Any>>()
    private val groupLiveData = groupFlow.asSharedFlow()


    private val roomFlow = MutableSharedFlow<List<Any>>()
    private val roomLiveData = roomFlow.asSharedFlow()


    private val searchQuery = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest cancels the previous search when the query changes. StateFlow skips equal
     * consecutive queries, and the initial null is passed to searchDevices too.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val deviceResults = searchQuery.asStateFlow().flatMapLatest { query ->
        // 每次 query 变化时调用 repository
        deviceRepository.searchDevices(query)
    }


}
