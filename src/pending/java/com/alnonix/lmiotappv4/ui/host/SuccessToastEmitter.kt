/*
 * Maps each ApiResult to a toast, failure text for Failure and success text for Success; despite
 * its name it also reports failures, just as ResultToastEmitter does.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import util.StateFlows

class SuccessToastEmitter(private val activity: HostDetailActivity) : FlowCollector<ApiResult<*>> {
    override suspend fun emit(value: ApiResult<*>) {
        when (value) {
            is ApiResult.Failure -> StateFlows.toast(activity, R.string.operation_failure)
            is ApiResult.Success -> StateFlows.toast(activity, R.string.operation_success)
        }
    }
}
