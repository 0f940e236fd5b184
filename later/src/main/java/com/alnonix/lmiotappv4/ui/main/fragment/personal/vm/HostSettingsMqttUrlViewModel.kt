/*
 * Wraps a single HostRepository call: setHostMqttUrl launches in viewModelScope, runs the call for
 * the given host id and emits its ApiResult into mqttUrlRequest. The screen reads the result
 * through mqttUrlResult.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import repository.HostRepository
import result.ApiResult
import javax.inject.Inject

@HiltViewModel
class HostSettingsMqttUrlViewModel @Inject constructor(private val hostRepository: HostRepository):ViewModel(){
    val mqttUrlRequest: MutableSharedFlow<ApiResult<Unit>> = MutableSharedFlow()
    val mqttUrlResult: SharedFlow<ApiResult<Unit>> = mqttUrlRequest.asRepositoryResultSharedFlow()

    /** Points the host at the MQTT server this app uses. */
    fun setHostMqttUrl(hostId: String) {
        // The result carries no data (Unit); only success or failure reaches the collector.
        viewModelScope.launch { mqttUrlRequest.emit(hostRepository.setHostMqttUrl(hostId)) }
    }
}
