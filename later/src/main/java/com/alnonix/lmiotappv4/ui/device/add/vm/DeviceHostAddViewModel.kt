package com.alnonix.lmiotappv4.ui.device.add.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import androidx.lifecycle.viewModelScope
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.api.UdpApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import result.ApiResult
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.HostRepository

@HiltViewModel
class DeviceHostAddViewModel @Inject constructor(private val hostRepository: HostRepository) : ViewModel() {

    /**
     * With no replay and no buffer, results emitted while nothing collects are dropped, not kept
     * for a later collector.
     */
    private val resultEvents = MutableSharedFlow<ApiResult<Boolean>>()
    val results = resultEvents.asRepositoryResultSharedFlow()


    /** Asks the hosts on the LAN to answer (HostReportService hands on their answers). */
    fun searchHosts() = UdpApi.searchHosts(true)

    /**
     * Registers the user at the host found at [hostIp]: over the host's own broker when it can be
     * reached (else through the cloud), as a host's QR code registers. The connection is closed
     * again unless the host is the one logged in to.
     */
    fun addHost(hostId: String, hostIp: String) {
        viewModelScope.launch {
            hostRepository.connectLanHost(hostId, hostIp)
            val result = hostRepository.registerHost(hostId)
            if (hostId != TaltatroMqtt.getInstance().mainHostId) TaltatroMqtt.getInstance().disconnectHostServer(hostId)
            resultEvents.emit(if (result is ApiResult.Failure) ApiResult.Failure(null, result.error) else ApiResult.Success(true))
        }
    }
}
