/*
 * Loads a host's automations and switches one on or off, each in viewModelScope. Every outcome
 * goes to a private MutableSharedFlow that is read through a paired public flow. loadAutos sends
 * the list outcome to listResults. enableAuto turns its outcome into the automation's current
 * state for autoResults.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Auto
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import repository.AutoRepository
import result.ApiResult
import javax.inject.Inject

@HiltViewModel
class AutoViewModel @Inject constructor(autoRepository: AutoRepository) : ViewModel() {

    private val autoRepository = autoRepository

    /**
     * With default parameters, emit drops a value when nothing is collecting, and otherwise
     * suspends until every collector has taken it.
     */
    private val listRequests = MutableSharedFlow<ApiResult<List<Auto>>>()
    val listResults = listRequests.asRepositoryResultSharedFlow()

    private val autoRequests = MutableSharedFlow<ApiResult<Auto>>()
    val autoResults = autoRequests.asRepositoryResultSharedFlow()

    private val nameRequests = MutableSharedFlow<ApiResult<String>>()
    val nameResults = nameRequests.asRepositoryResultSharedFlow()

    private val stateRequests = MutableSharedFlow<Unit>()
    val stateFlow = stateRequests.asSharedFlow()

    /** The host's automations arrive on [listResults]. */
    fun loadAutos(hostId: String) {
        viewModelScope.launch { listRequests.emit(autoRepository.getAutoList(hostId)) }
    }

    /**
     * Switches the automation on or off; [autoResults] gets it as it is now (on failure as it
     * was).
     */
    fun enableAuto(hostId: String, auto: Auto, enabled: Boolean) {
        viewModelScope.launch {
            // On success, a new Auto is built from the id, the name and the requested state. On
            // failure, the unchanged auto travels with the error.
            when (val result = autoRepository.enableAuto(hostId, auto.id, enabled)) {
                is ApiResult.Success -> autoRequests.emit(ApiResult.Success(createAuto(auto.id, auto.name, enabled)))
                is ApiResult.Failure -> autoRequests.emit(ApiResult.Failure(auto, result.error))
            }
        }
    }

    /**
     * Builds an Auto with only id, name and enable set, and an empty third argument. For example,
     * createAuto("a1") gives id a1, an empty name and enabled true.
     */
    fun createAuto(
        deviceId: String,
        name: String = "",
        enabled: Boolean = true
    ): Auto {
        return Auto(id = deviceId, name, "", enable = enabled)
    }
}
