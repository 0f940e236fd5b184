/*
 * Shows the failure toast for each ApiResult.Failure and the success toast for each
 * ApiResult.Success, ignoring any data, so it behaves the same as ResultToastEmitter.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import util.StateFlows

class ResultToastEmitterSecond(private val activity: HostDetailActivity) :
    FlowCollector<ApiResult<*>> {
    override suspend fun emit(value: ApiResult<*>) {
        when (value) {
            is ApiResult.Failure -> StateFlows.toast(activity, R.string.operation_failure)
            is ApiResult.Success -> StateFlows.toast(activity, R.string.operation_success)
        }
    }
}
