package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import repository.HostRepository
import result.ApiResult

/**
 * The result carries Unit, so collectors learn only success or failure, with no payload.
 */
class HostSettingsMqttUrlViewModel(private val hostRepository: HostRepository):ViewModel(){
    val mqttUrlRequest: MutableSharedFlow<ApiResult<Unit>> = d0_2.b(0, 7)
    val mqttUrlResult: SharedFlow<ApiResult<Unit>> = mqttUrlRequest.asRepositoryResultSharedFlow()
}
