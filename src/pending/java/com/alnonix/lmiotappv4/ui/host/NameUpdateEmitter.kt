/*
 * Turns each name-update ApiResult into feedback: a failure shows the failure toast, and a success
 * sets the host name label, stores the name on mHost, then shows the success toast.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import util.StateFlows

class NameUpdateEmitter(private val activity: HostDetailActivity) : FlowCollector<ApiResult<*>> {
    override suspend fun emit(value: ApiResult<*>) {
        // Success data is cast to String, so any other payload type throws out of emit and ends
        // the collection.
        when (value) {
            is ApiResult.Failure -> StateFlows.toast(activity, R.string.operation_failure)
            is ApiResult.Success -> {
                // The new host name is shown and stored on the host
                val name = value.data as String
                activity.binding().hostNameTv.text = name
                activity.mHost.setName(name)
                StateFlows.toast(activity, R.string.operation_success)
            }
        }
    }
}
