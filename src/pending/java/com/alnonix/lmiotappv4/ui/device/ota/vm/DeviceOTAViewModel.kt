package com.alnonix.lmiotappv4.ui.device.ota.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.http.bean.host.OtaFile
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress as HasDeviceOtaUpdating
import dd.MutableResultFlow
import dd.SharedResultFlow
import f8.DeviceRepository
import f8.HostRepository
import y7.ApiResult

class DeviceOTAViewModel(
    private val deviceRepository: DeviceRepository,
    private val hostRepository: HostRepository
) : ViewModel() {

    /**
     * Each private flow is exposed only through its read-only shared counterpart, so only this
     * ViewModel can emit results into it.
     */
    private val otaFilesRequest: MutableResultFlow<ApiResult<List<OtaFile>>> = d0.b(0, 7)
    val otaFilesResult: SharedResultFlow<ApiResult<List<OtaFile>>> =
        otaFilesRequest.asRepositoryResultSharedFlow()

    private val upgradeRequest: MutableResultFlow<ApiResult<Unit>> = d0.b(0, 7)
    val upgradeResult: SharedResultFlow<ApiResult<Unit>> =
        upgradeRequest.asRepositoryResultSharedFlow()

    private val deviceListRequest: MutableResultFlow<ApiResult<List<Device>>> = d0.b(0, 7)
    val deviceListResult: SharedResultFlow<ApiResult<List<Device>>> =
        deviceListRequest.asRepositoryResultSharedFlow()

    private val otaStatusRequest: MutableResultFlow<ApiResult<HasDeviceOtaUpdating.Recv>> = d0.b(0, 7)
    val otaStatusResult: SharedResultFlow<ApiResult<HasDeviceOtaUpdating.Recv>> =
        otaStatusRequest.asRepositoryResultSharedFlow()

    companion object {
        /**
         * Loads the host detail and passes the first config's Zigbee MAC to [onSuccess],
         * or the error to [onFailure].
         */
        @JvmStatic
        suspend fun DeviceOTAViewModel.requestZigbeeMac(
            hostId: String,
            onSuccess: suspend (String) -> Unit,
            onFailure: suspend (Throwable) -> Unit
        ) {
            // Exactly one of onSuccess or onFailure runs, once per call.
            when (val rest = hostRepository.getHostDetail(hostId)) {
                is ApiResult.Failure -> onFailure(rest.throwable)
                is ApiResult.Success -> {
                    val detail = rest.value
                    val config = detail.config
                    // An empty config list is reported through onFailure, which keeps config[0]
                    // below from throwing.
                    if (config.isEmpty()) {
                        onFailure(RuntimeException("config is empty"))
                    } else {
                        // A null zigbeeMac is passed on as an empty string rather than reported as
                        // a failure, so onSuccess always receives a non-null value.
                        val zigbeeMac = config[0].zigbeeMac ?: ""
                        onSuccess.invoke(zigbeeMac)
                    }
                }
            }
        }
    }

}
